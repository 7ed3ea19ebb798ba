package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's WeChat callback activity. WeChat opens it to hand the app a message;
 * no WeChat client is here to send one, so it closes at once without calling either hook.
 */
public class WechatHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** WeChat asks the app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** WeChat hands the app a message to show. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
