package com.bridefen.android.pad.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bridefen.android.AppConfig;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.share.ShareActivity;
import com.bridefen.android.reader.view.textview.MyTextView;
import com.bridefen.android.vcpaper.PaperReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The two reader starts: "singlebook" opens Reader on the bundled book and turns a page;
 * "singlenews" fetches a user from the server, then opens PaperReader on the bundled paper.
 */
public class StartsTest extends ServerSession {

	@Before
	public void media() {
		// the host plays every sound as one second long; a wrong-state call fails as on a device
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	@Test
	public void singleBookOpensTheCoverAndTurnsToTheNextPage() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Reader.class.getName(), intent.getComponent().getClassName());
		Reader reader = Robolectric.buildActivity(Reader.class, intent).setup().get();
		await(() -> find(reader.currentLayout, "第一期 · 样书") != null);
		assertEquals("cover", reader.currentNode.getPageId());

		// a swipe: the pager selects the next page, then comes to rest
		reader.viewPager.setCurrentItem(1, false);
		reader.new PageChangeListener().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		await(() -> "story".equals(reader.currentNode.getPageId()) && reader.currentLayout.getChildCount() > 1);
		reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void singleNewsFetchesAUserThenOpensThePaper() throws Exception {
		Activity start = Robolectric.buildActivity(StartPaperActivity.class).setup().get();
		await(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertNotNull(AppConfig.loadUser(app).getUserId());
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals("singlenews", intent.getStringExtra("rootPath"));
		PaperReader paper = Robolectric.buildActivity(PaperReader.class, intent).setup().get();
		// the paper for this screen (1280x800/, not the bundled book) fills its slots with the
		// server's news: the first story of each channel, title and abstract, drawn with a size
		await(() -> find(Reader.currentLayout, "城市地铁新线今日开通") != null);
		assertEquals("front", paper.currentNode.getPageId());
		assertTrue(find(Reader.currentLayout, "城市地铁新线今日开通").getLayoutParams().height > 0);
		assertNotNull(find(Reader.currentLayout, "新线全长二十公里，设站十五座。"));
		assertNotNull(find(Reader.currentLayout, "市篮球联赛决赛落幕"));
		// the title bar above the pager names the page's column
		assertTrue(find(paper.findViewById(R.id.title_layout), "头版").isShown());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aLongPressedParagraphIsSharedThroughTheShareScreen() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Reader reader = Robolectric.buildActivity(Reader.class, shadowOf(start).getNextStartedActivity()).setup().get();
		reader.viewPager.setCurrentItem(1, false);
		reader.new PageChangeListener().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		await(() -> find(reader.currentLayout, MyTextView.class) != null);
		MyTextView text = find(reader.currentLayout, MyTextView.class);
		draw(reader); // the view lays its lines out as it draws

		// a long press at the first character selects it and, lifted, offers copy and share
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		text.performLongClick();
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		draw(reader);
		assertTrue(reader.findViewById(R.id.vc_reader_copy).isShown());
		reader.findViewById(R.id.vc_reader_share).performClick();

		ListView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_linearLayout);
		for (int i = 0; i < platforms.getAdapter().getCount(); i++)
			if (find(platforms.getAdapter().getView(i, null, platforms), "微信朋友圈") != null)
				platforms.performItemClick(null, i, i);
		await(() -> shadowOf(reader).peekNextStartedActivity() != null && !ShadowDialog.getLatestDialog().isShowing());
		Intent share = shadowOf(reader).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		screen.findViewById(R.id.weibo_share).performClick();
		// the selected character, on a line of its own as the selection starts a paragraph
		assertTrue(ShareSDK.getPlatform(WechatMoments.NAME).getLastShare().get("text").toString().startsWith("\n样"));
		reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** a frame of the screen, as the device draws it (the host draws nothing by itself) */
	private static void draw(Activity screen) {
		View root = screen.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** the first view of this type in v's tree */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		T found = null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount() && found == null; i++)
				found = find(((ViewGroup) v).getChildAt(i), type);
		return found;
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		View found = null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount() && found == null; i++)
				found = find(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

}
