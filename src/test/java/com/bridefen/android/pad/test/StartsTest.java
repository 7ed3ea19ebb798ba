package com.bridefen.android.pad.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bridefen.android.AppConfig;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.reader.common.imageseries.SeriesView;
import com.bridefen.android.reader.layout.BasePopupWindow;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.share.ShareActivity;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.MultiDirectionSlidingDrawer;
import com.bridefen.android.reader.view.PaperListView;
import com.bridefen.android.reader.view.textview.MyTextView;
import com.bridefen.android.vcpaper.FaviateListActivity;
import com.bridefen.android.vcpaper.PaperReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/**
 * The two reader starts: "singlebook" opens Reader on the bundled book and turns a page, jumps with
 * the menu's seek bar and opens the child screen; "singlenews" fetches a user from the server, then
 * opens PaperReader on the bundled paper, whose titles open their channel's page.
 */
public class StartsTest extends ServerSession {
	private Activity start;
	private ActivityController<PaperReader> paper;

	@Before
	public void media() {
		// the host plays every sound as one second long; a wrong-state call fails as on a device
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// the sounds of a reader that another test left open (a device's reader drops them at
		// destroy)
		ViewStateManager.getInstance().reset();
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
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void menuSeekBarJumpsToEachPageAndBackAndBackLeavesTheEndPage() throws Exception {
		ActivityController<Reader> controller = openBook(0);
		Reader reader = controller.get();
		// opening the menu again before each jump; every page drawn while the pager moves
		seek(reader, 1);
		settle(reader, () -> "story".equals(reader.currentNode.getPageId()));
		seek(reader, 0);
		settle(reader, () -> "cover".equals(reader.currentNode.getPageId()));
		// the slot past the last page is the copyright end page
		seek(reader, 2);
		settle(reader, () -> reader.currentNode == null);
		assertTrue(reader.currentLayout.getChildCount() > 0);

		reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(reader.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void swipingUpShowsTheChildScreenWithItsImageSeriesPlaying() throws Exception {
		ActivityController<Reader> controller = openBook(1);
		Reader reader = controller.get();
		reader.pageScroll.snapToScreen(1);
		reader.pageScroll.postScreenUpdate();
		settle(reader, () -> "story2".equals(reader.currentNode.getPageId()));

		// its image series shows both frames in turn (the host's sleeps take no time) and the
		// reader stays open
		ViewGroup screen = Reader.currentLayout;
		SeriesView series = (SeriesView) IntStream.range(0, screen.getChildCount()).mapToObj(screen::getChildAt)
				.filter(SeriesView.class::isInstance).findFirst().get();
		Set<Bitmap> frames = Collections.newSetFromMap(new IdentityHashMap<>());
		for (int i = 0; i < 2000 && frames.size() < 2; i++, Thread.sleep(1))
			if (series.getCurrentImage() != null)
				frames.add(series.getCurrentImage());
		assertEquals(2, frames.size());
		assertFalse(reader.isFinishing());
		reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
	}

	@Test
	public void singleNewsFetchesAUserThenOpensThePaper() throws Exception {
		PaperReader paper = openPaper();
		assertNotNull(AppConfig.loadUser(app).getUserId());
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals("singlenews", intent.getStringExtra("rootPath"));
		assertEquals("front", paper.currentNode.getPageId());
		assertTrue(find(Reader.currentLayout, "城市地铁新线今日开通").getLayoutParams().height > 0);
		assertNotNull(find(Reader.currentLayout, "新线全长二十公里，设站十五座。"));
		assertNotNull(find(Reader.currentLayout, "市篮球联赛决赛落幕"));
		// the title bar above the pager names the page's column
		assertTrue(find(paper.findViewById(R.id.title_layout), "头版").isShown());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aRowOfAChannelsListPageOpensItsNewsOnTheChannelPage() throws Exception {
		PaperReader paper = openPaper();
		// swiped from 头版 past 要闻 and 体育 to the 科技 list page, named in the title bar
		for (int i = 1; i <= 3; i++) {
			paper.viewPager.setCurrentItem(i, false);
			paper.new PageChangeListener().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		}
		await(() -> "kejilist".equals(paper.currentNode.getPageId()) && find(Reader.currentLayout, PaperListView.class) != null);
		assertTrue(find(paper.findViewById(R.id.title_layout), "科技").isShown());
		// the channel's first ten news (between the pull header and footer); a pull up at the
		// end loads the next
		PaperListView list = find(Reader.currentLayout, PaperListView.class);
		assertEquals(12, list.getCount());
		list.setSelection(11);
		await(() -> list.getLastVisiblePosition() == 11);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
		await(() -> list.getCount() == 13);
		assertNotNull(find(list.getAdapter().getView(11, null, list), "家用储能设备走俏"));

		// the third row opens the channel's page with that news
		ViewGroup row = (ViewGroup) list.getAdapter().getView(3, null, list);
		assertNotNull(find(row, "本市开通首条无人驾驶公交线"));
		row.getChildAt(0).performClick();
		ViewGroup page = shownPopupPage();
		assertEquals("keji", paper.currentNode.getPageId());
		await(() -> find(page, "本市开通首条无人驾驶公交线") != null);
		assertNotNull(find(page, "试运行三个月。"));
	}

	@Test
	public void favouriteOnTheChannelPageIsListedInTheFavourites() throws Exception {
		PaperReader paper = openPaper();
		ViewGroup page = openChannelPage("城市地铁新线今日开通");
		linkOver(find(page, "收藏")).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

		paper.slidingMenu.getMenu().findViewById(R.id.favourite).performClick();
		Activity favourites = Robolectric.buildActivity(FaviateListActivity.class,
				shadowOf(paper).getNextStartedActivity()).setup().get();
		assertNotNull(find(favourites.findViewById(R.id.faviateNewsListItem), "城市地铁新线今日开通"));
	}

	/** the singlenews start: StartPaperActivity, then the paper it starts, its front page filled */
	private PaperReader openPaper() throws Exception {
		start = Robolectric.buildActivity(StartPaperActivity.class).setup().get();
		await(() -> shadowOf(start).peekNextStartedActivity() != null);
		paper = Robolectric.buildActivity(PaperReader.class, shadowOf(start).peekNextStartedActivity()).setup();
		// the paper for this screen (1280x800/, not the bundled book) fills its slots with the
		// server's news: the first story of each channel, title and abstract, drawn with a size
		await(() -> find(Reader.currentLayout, "城市地铁新线今日开通") != null);
		return paper.get();
	}

	/** the paper closes as it does on a device, clearing what it keeps in statics (and its popup, which a device drops with the window) */
	@After
	public void closePaper() {
		if (BasePopupWindow.popup != null && BasePopupWindow.popup.isShowing())
			BasePopupWindow.popup.dismiss();
		if (paper != null)
			paper.pause().stop().destroy();
	}

	/** taps the front page's title and gives the channel page it opens */
	private static ViewGroup openChannelPage(String title) throws Exception {
		linkOver(find(Reader.currentLayout, title)).performClick();
		return shownPopupPage();
	}

	/** the channel page that the popup shows once it is up */
	private static ViewGroup shownPopupPage() throws Exception {
		await(() -> BasePopupWindow.popup != null && BasePopupWindow.popup.isShowing());
		return (ViewGroup) ((ViewGroup) BasePopupWindow.popup.getContentView()).getChildAt(0);
	}

	/** the page's link view drawn over this text */
	private static View linkOver(View text) {
		ViewGroup page = (ViewGroup) text.getParent();
		return page.getChildAt(page.indexOfChild(text) + 1);
	}

	/** The bundled book, as StartActivity opens it, at the given page. */
	private static ActivityController<Reader> openBook(int page) throws InterruptedException {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent intent = shadowOf(start).getNextStartedActivity().putExtra("next", page);
		ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class, intent).setup();
		await(() -> Reader.currentLayout.getChildCount() > 1);
		return controller;
	}

	/** Opens the menu and lets go of its seek bar at the page. */
	private static void seek(Reader reader, int page) {
		((MultiDirectionSlidingDrawer) reader.findViewById(R.id.drawer)).open();
		SeekBar bar = reader.findViewById(R.id.thumbs_seekbar);
		bar.setProgress(page);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	/** Runs frames with the clock moving and draws the screen, as a device does, until the condition holds. */
	private static void settle(Activity activity, BooleanSupplier condition) throws InterruptedException {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			draw(activity);
			return condition.getAsBoolean();
		});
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
