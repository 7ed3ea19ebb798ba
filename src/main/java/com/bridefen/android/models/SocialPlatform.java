/*
 * Fixed set of nine constants; their declaration order sets each ordinal value.
 */
package com.bridefen.android.models;

public enum SocialPlatform {
	WEIBO,
	QQ,
	TQQ,
	RENREN,
	KAIXIN001,
	WEIXIN,
	TAOBAO,
	FACEBOOK,
	TWITTER
}
