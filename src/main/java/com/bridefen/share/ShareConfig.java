package com.bridefen.share;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;

/**
 * 分享配置：应用提供的分享方式，各方式的名称和平台，以及把分享交给平台。
 * Share type values: 1 Wechat, 2 WechatMoments, 4 SinaWeibo, 5 QZone, 6 QQ, 7 Email, 9 Facebook,
 * 10 Twitter; any other value has no name and no platform.
 */
public class ShareConfig {
	/** The share types offered, in the order of R.string.share_types; filled by init. */
	public static final ArrayList<Integer> shareTypes = new ArrayList<Integer>();
	/** The same list under the name the share popups use. */
	public static final ArrayList<Integer> shareIds = shareTypes;

	/**
	 * TYPES, PLATFORMS and NAMES are parallel: entry i of each belongs to one share type, so add
	 * or remove at the same index in all three.
	 */
	private static final int[] TYPES = { 1, 2, 4, 5, 6, 7, 9, 10 };
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME,
			QQ.NAME, Email.NAME, Facebook.NAME, Twitter.NAME };
	private static final int[] NAMES = { R.string.weixin, R.string.weixin_moment, R.string.sina, R.string.qzone,
			R.string.qq, R.string.email, R.string.facebook, R.string.twitter };

	/** 读取配置的分享方式 */
	public static void init(Context context) {
		// Cleared first so calling init again replaces the list instead of adding to it. Entries
		// are trimmed and blanks skipped: "1, 2,,4" gives [1, 2, 4]; a non-number throws
		// NumberFormatException.
		shareTypes.clear();
		for (String type : context.getString(R.string.share_types).split(",")) {
			if (type.trim().length() > 0) shareTypes.add(Integer.valueOf(type.trim()));
		}
	}

	private static int indexOf(int type) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i] == type) return i;
		}
		// -1 marks an unknown type, which each lookup below turns into 0 or null.
		return -1;
	}

	/** 分享方式的名称，未知的方式为 null */
	public static String getShareName(Context context, int type) {
		int name = getShareNameId(type);
		return name == 0 ? null : context.getString(name);
	}

	/** 分享方式名称的字符串资源，未知的方式为 0 */
	public static int getShareNameId(int type) {
		int i = indexOf(type);
		return i < 0 ? 0 : NAMES[i];
	}

	/** 分享方式对应的平台，未知的方式（如 0，系统分享）为 null */
	public static Platform getPlatform(Context context, int type) {
		int i = indexOf(type);
		return i < 0 ? null : ShareSDK.getPlatform(context, PLATFORMS[i]);
	}

	/**
	 * 把分享交给平台，结果回调 listener。With a link the share is a web page (title and link,
	 * the image by URL or path); without one it is a picture share when an image is given.
	 */
	public static void share(PlatformActionListener listener, Context context, Platform platform, String text,
			String title, String url, String imageUrl, String imagePath) {
		// A url takes precedence: with one the share is a web page even if images are given, and
		// any image url or path is still passed on.
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		if (title != null) sp.setTitle(title);
		if (url != null) {
			sp.setUrl(url);
			sp.setTitleUrl(url);
			sp.setShareType(Platform.SHARE_WEBPAGE);
		} else if (imageUrl != null || imagePath != null) {
			sp.setShareType(Platform.SHARE_IMAGE);
		}
		if (imageUrl != null) sp.setImageUrl(imageUrl);
		if (imagePath != null) sp.setImagePath(imagePath);
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}
}
