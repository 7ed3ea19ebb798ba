/*
 * Shares one image file, given at construction, to a single social or mail platform chosen by an
 * integer code. share initializes ShareSDK and shows a long toast. It then runs the branch that
 * matches the code. Each branch builds that platform's ShareParams with the image path, attaches a
 * LogActionListener and calls Platform.share. The outcome is reported back only through log lines.
 * Codes 1, 2, 4, 5, 6, 7, 9 and 10 have branches; any other code shares nothing but still shows
 * the toast.
 */
package com.bridefen.share.popu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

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

import java.util.HashMap;

public class ImageSharer implements ShareCallback {
	private static final String TAG = "ShareImag";
	/**
	 * Path handed to every platform's ShareParams; it may be null, for example when
	 * ShareReadActivity gets no "path" extra.
	 */
	private String imagePath;

	public ImageSharer(String imagePath) {
		this.imagePath = imagePath;
	}

	@SuppressLint("ShowToast")
	@Override
	public void share(Context context, boolean hasCLient, int index) {

		// Runs before every ShareSDK.getPlatform call below, so the SDK is set up with this
		// context before a platform is fetched.
		ShareSDK.initSDK(context);
		// The toast appears for every index, before any branch runs, whether or not a share is
		// then started.
		Toast.makeText(context, "分享正在后台进行...", Toast.LENGTH_LONG).show();

		// Only this branch also requires a non-null path; the checks are separate ifs, but each
		// tests a distinct code, so at most one branch runs per call.
		if (imagePath != null && index == 1) {
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImagePath(imagePath);

			Platform wx = ShareSDK.getPlatform(Wechat.NAME);
			wx.setPlatformActionListener(new LogActionListener()); // 回调信息，可以在这里获取
			wx.share(sp);
		}
		if (index == 2) {
			// 微信朋友圈
			WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImagePath(imagePath);

			Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
			wx.setPlatformActionListener(new LogActionListener()); // 回调信息，可以在这里获取
			wx.share(sp);
		}
		// Weibo sets no share type and checks that its client is installed first; if it isn't, a
		// toast is shown and nothing is shared.
		if (index == 4) {
			// 新浪微博
			Platform weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			if (weiboPlatform.isClientValid()) {
				System.out.println("------sina---------isClientValid----------");
				weiboPlatform.setPlatformActionListener(new LogActionListener());
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setImagePath(imagePath);
				weiboPlatform.share(sp);
			} else {
				Toast.makeText(context, "请安装新浪微博客户端", Toast.LENGTH_LONG).show();
			}
		}
		if (index == 5) {
			Platform platform = ShareSDK.getPlatform(QZone.NAME);
			QZone.ShareParams sp = new QZone.ShareParams();
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImagePath(imagePath);
			platform.setPlatformActionListener(new LogActionListener());
			platform.share(sp);
		}
		if (index == 6) {
			QQ.ShareParams sp = new QQ.ShareParams();
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImagePath(imagePath);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(new LogActionListener()); // 回调信息，可以在这里获取
			qq.share(sp);
		}
		// The mail branch adds a fixed body text alongside the image and sets no share type.
		if (index == 7) {
			Email.ShareParams sp = new Email.ShareParams();
			sp.setImagePath(imagePath);
			sp.setText("示例文化");
			Platform email = ShareSDK.getPlatform(Email.NAME);
			email.setPlatformActionListener(new LogActionListener()); // 回调信息，可以在这里获取
			email.share(sp);
		}
		if (index == 9) {
			Facebook.ShareParams sp = new Facebook.ShareParams();
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImagePath(imagePath);

			Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
			facebook.setPlatformActionListener(new LogActionListener());
			facebook.share(sp);
		}
		if (index == 10) {
			Twitter.ShareParams sp = new Twitter.ShareParams();
			sp.setShareType(Platform.SHARE_IMAGE);
			sp.setImagePath(imagePath);

			Platform twitter = ShareSDK.getPlatform(Twitter.NAME);
			twitter.setPlatformActionListener(new LogActionListener());
			twitter.share(sp);

		}

	}

	/**
	 * Receives the asynchronous outcome of each share and only logs the action code under TAG;
	 * nothing is passed back to the caller, and a new instance is made for each share.
	 */
	public class LogActionListener implements PlatformActionListener {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Log.i(TAG, "onError---" + action);

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			Log.i(TAG, "onComplete---" + action);

		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.i(TAG, "onCancel---" + action);
		}

	}
}
