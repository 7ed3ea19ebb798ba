/*
 * Handles requests that WeChat sends through the ShareSDK WeChat handler activity. A request for
 * an app message relaunches this app through its package launch intent. A show-message request
 * toasts the extension text, and only when the payload is a WXAppExtendObject.
 */
package com.bridefen.android.screen.phone.sjywb.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app message，打开本应用
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	/**
	 * 处理微信向第三方应用发起的消息，将应用的自定义信息Toast出来
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Null messages, missing media and any other media type are ignored without feedback.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
