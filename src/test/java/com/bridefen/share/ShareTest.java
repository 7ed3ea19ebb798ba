/*
 * Drives the app's share code against ShareSDK platform objects and checks what reached them.
 * ShareConfig is set up with the application before each test. Each share is read back through
 * Platform.getLastShare, and ShareSDK keeps one object per platform name, so the object a test
 * fetches is the one the app code shared through. Outcomes that never reach a platform are checked
 * through the latest toast or the next activity Robolectric recorded as started.
 */
package com.bridefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;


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

import com.bridefen.share.popu.ImageSharer;
import com.bridefen.share.popu.ShareReadActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Must run before each test, because the tests read share types, platforms and names
		// through ShareConfig.
		ShareConfig.init(app);
	}

	@Test
	public void shareScreenSharesTheImageToTheChosenPlatform() {
		Intent intent = new Intent(app, ShareReadActivity.class).putExtra("path", "/sdcard/shot.png");
		// setup() takes the activity through create, start and resume, so the list is filled
		// before it is read.
		ActivityController<ShareReadActivity> controller = Robolectric.buildActivity(ShareReadActivity.class, intent).setup();
		ListView list = controller.get().findViewById(R.id.activity_shared_listview);

		// One row for each configured share type.
		assertEquals(ShareConfig.shareTypes.size(), list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(1, null, list);
		assertEquals("微信朋友圈", row.getText().toString());

		// Clicking row 1 shares the image path from the intent. The params are read back from the
		// platform object ShareSDK keeps under that name.
		list.performItemClick(row, 1, 1);

		Platform.ShareParams shared = ShareSDK.getPlatform(WechatMoments.NAME).getLastShare();
		assertEquals("/sdcard/shot.png", shared.get("imagePath"));
		assertEquals(Platform.SHARE_IMAGE, shared.get("shareType"));
		// The screen closes itself once the share is handed off.
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void eachShareTypeMapsToItsPlatformAndName() {
		// Each code is paired with the platform name at the same index in names.
		int[] types = { 1, 2, 4, 5, 6, 7, 9, 10 };
		String[] names = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QZone.NAME, QQ.NAME, Email.NAME,
				Facebook.NAME, Twitter.NAME };
		for (int i = 0; i < types.length; i++) {
			assertEquals(names[i], ShareConfig.getPlatform(app, types[i]).getName());
		}
		assertEquals("新浪微博", ShareConfig.getShareName(app, 4));
		// 0 is the system chooser and 3 is no type: neither has a platform or a name
		assertNull(ShareConfig.getPlatform(app, 0));
		assertNull(ShareConfig.getPlatform(app, 3));
		assertNull(ShareConfig.getShareName(app, 3));
	}

	@Test
	public void contentWithALinkIsSharedAsAWebPage() {
		Platform qq = ShareConfig.getPlatform(app, 6);
		// Platform.share calls its listener before returning, so the Recorder has filled this map
		// by the time ShareConfig.share returns.
		final HashMap<String, Object> outcome = new HashMap<String, Object>();
		// Gives a link and a cover image URL but no image path.
		ShareConfig.share(new Recorder(outcome), app, qq, "text", "Title", "http://host/c/7", "http://host/cover/7.jpg", null);

		Platform.ShareParams shared = qq.getLastShare();
		assertEquals("Title", shared.get("title"));
		assertEquals("text", shared.get("text"));
		assertEquals("http://host/c/7", shared.get("url"));
		// The link is set as both url and titleUrl.
		assertEquals("http://host/c/7", shared.get("titleUrl"));
		assertEquals("http://host/cover/7.jpg", shared.get("imageUrl"));
		// A link makes this a web-page share.
		assertEquals(Platform.SHARE_WEBPAGE, shared.get("shareType"));
		// the outcome reaches the caller's listener: no account is signed in here
		assertEquals("error", outcome.get("result"));
	}

	@Test
	public void withoutALinkOnlyAnImageMakesAPictureShare() {
		Platform mail = ShareConfig.getPlatform(app, 7);
		// No listener and no link, only an image path, so this becomes an image share with no url
		// set.
		ShareConfig.share(null, app, mail, "text", null, null, null, "/sdcard/shot.png");
		assertEquals(Platform.SHARE_IMAGE, mail.getLastShare().get("shareType"));
		assertNull(mail.getLastShare().get("url"));

		// Neither a link nor an image, so no share type is set and only the text goes out.
		ShareConfig.share(null, app, mail, "just text", null, null, null, null);
		assertNull(mail.getLastShare().get("shareType"));
		assertEquals("just text", mail.getLastShare().get("text"));
	}

	@Test
	public void weiboImageShareNeedsItsClientInstalled() {
		Platform weibo = ShareSDK.getPlatform(app, SinaWeibo.NAME);
		// Kept because the platform object is shared by name and may already hold an earlier
		// share; assertSame shows this call stored nothing new.
		Platform.ShareParams before = weibo.getLastShare();
		new ImageSharer("/sdcard/shot.png").share(app, true, 4);
		assertSame(before, weibo.getLastShare());
		assertEquals("请安装新浪微博客户端", ShadowToast.getTextOfLatestToast());

		// Installing the com.sina.weibo package makes Platform.isClientValid find it, so the
		// second attempt shares.
		PackageInfo client = new PackageInfo();
		client.packageName = "com.sina.weibo";
		shadowOf(app.getPackageManager()).installPackage(client);
		new ImageSharer("/sdcard/shot.png").share(app, true, 4);
		assertEquals("/sdcard/shot.png", weibo.getLastShare().get("imagePath"));
	}

	@Test
	public void mailLinkOpensAMailChooserForTheAddress() {
		// Empty title and text with only an address opens a mail chooser instead of a platform
		// share.
		new ShareManager(app).share("", "", "reader@example.com", null, null);

		// Takes the chooser intent that ShareManager started on the application.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent sits wrapped inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("reader@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/**
	 * Stores the kind of the latest callback under "result", so a later callback overwrites an
	 * earlier one.
	 */
	private static class Recorder implements PlatformActionListener {
		private final HashMap<String, Object> outcome;

		Recorder(HashMap<String, Object> outcome) {
			this.outcome = outcome;
		}

		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			outcome.put("result", "complete");
		}

		public void onError(Platform platform, int action, Throwable t) {
			outcome.put("result", "error");
		}

		public void onCancel(Platform platform, int action) {
			outcome.put("result", "cancel");
		}
	}
}
