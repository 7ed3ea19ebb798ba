/*
 * Walks the phone app's screens as a user does, on Robolectric against ServerSession's server. It
 * covers the launcher's notice and its sign-in, splash-ad and no-network cases, the shop grid's
 * paging, login, register and password change. It also covers book info with a download that the
 * shelf then lists, form checks, QQ sign-in and the share settings. Accounts come from RegisterExe
 * under names from newName, so names differ between tests. Each screen after the first is built
 * from the intent the one before it started, taken with next. Network answers are awaited by
 * idling the main looper, and ShareSDK accounts are set with setAccount before a sign-in and
 * cleared after it.
 */
package com.bridefen.android.screen.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ads.sdk.util.PreferenceStore;
import com.bridefen.android.SessionManager;
import com.bridefen.android.StartApp;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.down.DownloadJobsTest;
import com.bridefen.android.down.ShelfTasksTest;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.models.Content;
import com.bridefen.android.net.request.LoginExecutor;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.RegisterExe;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.screen.phone.sjywb.StartActivity;
import com.bridefen.android.vcpaper.ShareSettingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The phone app's screens as a user goes through them, against the replacement server. */
public class PhoneScreensTest extends ServerSession {
	/**
	 * Static counter behind every generated name, so it keeps counting across this class's tests.
	 */
	private static int names;

	private static String newName() {
		// For example, a nanoTime ending in 67890 gives "phone67890x0" and then "phone…x1". The
		// post-incremented counter keeps two names apart when the time part repeats.
		return "phone" + System.nanoTime() % 100000 + "x" + names++;
	}

	/**
	 * Registers a fresh user with the md5 of the password and empty further fields, fails the test
	 * on any error, and returns the name.
	 */
	private String registered(String password) throws Exception {
		String name = newName();
		assertNull(run(l -> new RegisterExe(app, name, StringUtil.md5(password), "", "", l)).error);
		return name;
	}

	/**
	 * The id must name an EditText on that screen, or the cast fails.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Searches depth first and stops at the first TextView whose text equals the given one.
	 */
	private static boolean shows(View v, String text) {
		// contentEquals compares against any CharSequence, so styled text counts as long as its
		// characters match.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The screen the finished one started, set up. */
	private static Activity next(Activity screen) {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next one;
		// null fails here with a clear assertion.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull(intent);
		try {
			// The activity class comes from the intent's component name, and setup runs create,
			// start and resume with that intent.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A component naming no loadable class becomes a test failure instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void launcherSignsInShowsTheStartPageNoticeAndOpensHomeOnTheLoadedBookShop() throws Exception {
		StartApp.bindServices();
		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// confirmNotice returns the notice's text and, as the next line checks, leaves no dialog
		// showing.
		assertEquals("欢迎使用书报亭！订购精选频道，即可阅读其中的付费期刊。", StartApp.confirmNotice());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(splash.isFinishing());
		Activity home = next(splash);
		assertTrue(home instanceof HomeActivity);
		// A token on the session's current user shows that the launcher signed in.
		assertNotNull(SessionManager.getInstance().currentUser.getToken());
		assertEquals(4, ((RadioGroup) home.findViewById(R.id.tab_menu)).getChildCount());
		View root = home.getWindow().getDecorView();
		// Waits until both shop titles appear anywhere in home's view tree.
		await(() -> shows(root, "山海杂志") && shows(root, "春天的故事"));
	}

	@Test
	public void launcherGoesOnWhenTheStoredSplashAdIsIncomplete() throws Exception {
		// a later start: the splash ad's index is stored, but its image was never cached
		PreferenceStore.put(app, "FullscreenAdViewNum", 1);
		StartApp.bindServices();
		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		StartApp.confirmNotice();
		// With the stored index and no cached image, the launcher must still reach HomeActivity.
		assertTrue(next(splash) instanceof HomeActivity);
	}

	@Test
	public void launcherLeftAndReturnedToShowsTheNoticeOnceAndGoesOnIntoHome() throws Exception {
		StartApp.bindServices();
		// The controller is kept so the same activity can be paused and resumed.
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// the user leaves the app during the splash and comes back: the notice shows once
		start.pause().resume();
		StartApp.confirmNotice();
		// getShownDialogs counts every dialog shown so far, so exactly one means the return did
		// not show the notice again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue(next(start.get()) instanceof HomeActivity);
	}

	@Test
	public void launcherWithoutNetworkOpensHomeOnTheShelf() throws Exception {
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(net).setActiveNetworkInfo(null);
		StartApp.bindServices();
		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		// No notice is confirmed here; the splash has to finish by itself.
		await(splash::isFinishing);
		Activity home = next(splash);
		RadioGroup tabs = home.findViewById(R.id.tab_menu);
		// The checked tab must be the one at index 1.
		assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());
		await(() -> home.findViewById(R.id.book_shelf_gv) != null);
	}

	@Test
	public void launcherGoesOnIntoHomeWhenTheStoredQqUserCannotSignInAgain() throws Exception {
		// Pre-registering gives the session a current user to turn into a QQ user.
		assertNull(run(l -> new PreRegisterExe(app, l)).error);
		// The QQ platform holds no account, so the stored QQ user cannot sign in again.
		ShareSDK.getPlatform(app, QQ.NAME).removeAccount();
		SessionManager session = SessionManager.getInstance();
		session.currentUser.setThirdUserId("qq42");
		session.currentUser.setThirdType("QQ");
		// Saved so that the launcher finds a QQ user at start.
		session.saveUser(app, session.currentUser);
		StartApp.bindServices();
		Activity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		StartApp.confirmNotice();
		assertTrue(next(splash) instanceof HomeActivity);
	}

	/** What a pull up on the grid does: its refresh listener gets onPullUpToRefresh. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshGridView grid) throws Exception {
		// Reads the library's private listener field by reflection; if the name changes,
		// getDeclaredField throws NoSuchFieldException.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<GridView>) f.get(grid)).onPullUpToRefresh(grid);
	}

	@Test
	public void shopGridPullUpAsksForTheNextPageAndRepeatsNoneOfTheFirst() throws Exception {
		StartApp.bindServices();
		// Home is built directly, without the launcher before it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		await(() -> home.findViewById(R.id.view_shop_gridview) != null);
		PullToRefreshGridView grid = home.findViewById(R.id.view_shop_gridview);
		GridView cells = grid.getRefreshableView();
		// the journal channel holds four contents: one page of twelve
		await(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 4);
		pullUp(grid);
		// A fixed two-second wait stands in place of await, because the expected result is that
		// the count does not change.
		for (int i = 0; i < 200; i++) { // the next page (from 12) is empty
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Still four after the pull up, so the empty next page added nothing and the first page
		// was not repeated.
		assertEquals(4, cells.getAdapter().getCount());
		// a cell opens its content's book info
		cells.performItemClick(null, 1, 1);
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
		// The cell at position 1 must open BookInfoActivity with the same content id as adapter
		// item 1.
		assertEquals(((Content) cells.getAdapter().getItem(1)).getId(), ((Content) info.getSerializableExtra("content")).getId());
	}

	@Test
	public void loginScreenLogsInIntoTheAccountScreenAndRefusesAWrongPassword() throws Exception {
		String name = registered("abc123");
		// The session is cleared so that the login screen starts signed out.
		SessionManager.getInstance().clearUser(app);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.activity_login_name, name);
		// One character off the registered password.
		type(login, R.id.activity_login_pswd, "abc124");
		login.findViewById(R.id.activity_login_btn).performClick();
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal toast the login screen stays open.
		assertFalse(login.isFinishing());

		type(login, R.id.activity_login_pswd, "abc123");
		login.findViewById(R.id.activity_login_btn).performClick();
		await(login::isFinishing);
		assertEquals(app.getString(R.string.vc_toast_login_success), ShadowToast.getTextOfLatestToast());
		Activity account = next(login);
		// The account screen that login started shows the registered name.
		assertEquals(name, ((TextView) account.findViewById(R.id.activity_account_name)).getText().toString());
	}

	@Test
	public void registerScreenCreatesTheUserAndClosesTheLoginScreen() throws Exception {
		// The login screen is built first so the test can see registering close it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String name = newName();
		type(register, R.id.activity_register_name, name);
		type(register, R.id.activity_register_pswd, "abc123");
		type(register, R.id.activity_register_pswd2, "abc123");
		register.findViewById(R.id.activity_register_btn).performClick();
		await(register::isFinishing);
		assertEquals(app.getString(R.string.vc_toast_register_success), ShadowToast.getTextOfLatestToast());
		// A successful register also finishes the login screen opened before it.
		await(login::isFinishing);
		assertTrue(next(register) instanceof AccountActivity);
		SessionManager.getInstance().clearUser(app);
		// A direct login with the same md5 password must get no error, so the server kept the new
		// user.
		assertNull(run(l -> new LoginExecutor(app, name, StringUtil.md5("abc123"), l)).error);
	}

	@Test
	public void changePasswordScreenSetsTheNewPassword() throws Exception {
		String name = registered("abc123");
		MidifyPswdActivity screen = Robolectric.buildActivity(MidifyPswdActivity.class).setup().get();
		type(screen, R.id.activity_midify_pswd_old, "abc123");
		type(screen, R.id.activity_midify_pswd_new, "xyz789");
		type(screen, R.id.activity_midify_pswd_new2, "xyz789");
		screen.findViewById(R.id.activity_midify_pswd_btn).performClick();
		await(screen::isFinishing);
		assertEquals(app.getString(R.string.vc_toast_midify_pswd_success), ShadowToast.getTextOfLatestToast());
		SessionManager.getInstance().clearUser(app);
		// The old password now fails with error id 411, and the new one logs in.
		assertEquals(411, run(l -> new LoginExecutor(app, name, StringUtil.md5("abc123"), l)).error.getId());
		assertNull(run(l -> new LoginExecutor(app, name, StringUtil.md5("xyz789"), l)).error);
	}

	@Test
	public void bookInfoShowsTheContentAndDownloadsAFreePackageThatItReadsAndTheShelfLists() throws Exception {
		ShelfTasksTest.useThisTestsStorage(app);
		TaskDao.deleteTaskById(app, 1001); // the task database outlives a test
		registered("abc123");
		StartApp.bindServices();
		// The journal content 101 that book info is opened on.
		Content content = DownloadJobsTest.content(app, "journal", 101);
		BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class,
				new Intent(app, BookInfoActivity.class).putExtra("content", content)).setup().get();
		assertEquals("春天的故事", ((TextView) info.findViewById(R.id.book_info_product_name)).getText().toString());
		// the first tap arms the button, the second starts the download (taps half a second apart)
		for (int tap = 0; tap < 2; tap++) {
			// Each tap follows a second of looper time, which runs pending work and moves the
			// clock before the click.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			info.findViewById(R.id.download_bookinfo).performClick();
		}
		// Waits until the task table marks task 1001 finished.
		await(() -> TaskDao.isFinished(app, 1001));
		// the downloaded book's button reads it
		Button read = info.findViewById(R.id.download_bookinfo);
		// The same button, once shown, reads with the vc_reader string.
		await(() -> read.isShown() && app.getString(R.string.vc_reader).contentEquals(read.getText()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		read.performClick();
		// peek leaves the intent queued, so the next line reads the same one.
		await(() -> shadowOf(info).peekNextStartedActivity() != null);
		assertEquals(Reader.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioGroup) home.findViewById(R.id.tab_menu)).getChildAt(1).performClick();
		// The downloaded task's name is what the shelf must show.
		String name = TaskDao.getTask(app, 1001).getName();
		await(() -> home.findViewById(R.id.book_shelf_gv) != null);
		GridView shelf = home.findViewById(R.id.book_shelf_gv);
		// The shelf must list exactly one item, and it must show that name.
		await(() -> shelf.getAdapter().getCount() == 1 && shows(shelf, name));
	}

	@Test
	public void accountFormsRefuseBadInputBeforeAskingTheServer() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Three characters get the name-length toast. It is checked right after the click with no
		// waiting, so the form refuses it before any request.
		type(register, R.id.activity_register_name, "abc");
		register.findViewById(R.id.activity_register_btn).performClick();
		assertEquals(app.getString(R.string.vc_toast_user_name_length), ShadowToast.getTextOfLatestToast());
		type(register, R.id.activity_register_name, newName());
		type(register, R.id.activity_register_pswd, "abc123");
		// The repeat password differs from the first.
		type(register, R.id.activity_register_pswd2, "abc124");
		register.findViewById(R.id.activity_register_btn).performClick();
		assertEquals(app.getString(R.string.vc_toast_user_pswd_pswd2), ShadowToast.getTextOfLatestToast());

		registered("abc123");
		MidifyPswdActivity change = Robolectric.buildActivity(MidifyPswdActivity.class).setup().get();
		// A wrong old password gets its toast.
		type(change, R.id.activity_midify_pswd_old, "abc124");
		change.findViewById(R.id.activity_midify_pswd_btn).performClick();
		assertEquals(app.getString(R.string.vc_toast_user_old_error), ShadowToast.getTextOfLatestToast());
		type(change, R.id.activity_midify_pswd_old, "abc123");
		// "abcdef" is refused with the too-simple toast.
		type(change, R.id.activity_midify_pswd_new, "abcdef");
		type(change, R.id.activity_midify_pswd_new2, "abcdef");
		change.findViewById(R.id.activity_midify_pswd_btn).performClick();
		assertEquals(app.getString(R.string.vc_toast_user_pswd_simple), ShadowToast.getTextOfLatestToast());
		// No form closed on bad input.
		assertFalse(register.isFinishing() || change.isFinishing());
	}

	@Test
	public void qqLoginShowsTheQqNameOnTheThirdPartyScreenWhoseLogoutSignsQqOut() throws Exception {
		assertNull(run(l -> new PreRegisterExe(app, l)).error);
		Platform qq = ShareSDK.getPlatform(app, QQ.NAME);
		// The QQ account is set before the tap so the QQ login can complete.
		qq.setAccount("qq42", "小青");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_t_qq).performClick();
		await(login::isFinishing);
		// Cleared after login, so the name on the third-party screen comes from what the app kept.
		qq.setAccount(null, null);
		Activity third = Robolectric.buildActivity(VcPassThirdActivity.class).setup().get();
		assertEquals("小青", ((TextView) third.findViewById(R.id.activity_vcpass_third_name)).getText().toString());
		third.findViewById(R.id.activity_vcpass_third_logout).performClick();
		await(third::isFinishing);
		// Logging out leaves the QQ platform without valid authorization.
		assertFalse(qq.isAuthValid());
	}

	@Test
	public void shareSettingsRowsNameTheirPlatformAndEachSwitchSignsItsOwnInAndOut() throws Exception {
		Activity settings = Robolectric.buildActivity(ShareSettingActivity.class).setup().get();
		ViewGroup rows = settings.findViewById(R.id.setting_share_layout);
		// Row 0 is named for WeChat and row 1 for its moments.
		assertTrue(shows(rows.getChildAt(0), app.getString(R.string.weixin)));
		assertTrue(shows(rows.getChildAt(1), app.getString(R.string.weixin_moment)));
		Platform wechat = ShareSDK.getPlatform(app, Wechat.NAME);
		wechat.setAccount("wx7", "小微");
		// Each row has its own switch under the same id, so it is looked up within row 0.
		CompoundButton wechatSwitch = rows.getChildAt(0).findViewById(R.id.share_setting_switch);
		wechatSwitch.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The account is cleared only after the switch has run, and the sign-in must still hold.
		wechat.setAccount(null, null);
		assertTrue(wechat.isAuthValid() && wechatSwitch.isChecked());
		// Switching WeChat on must leave the moments platform signed out.
		assertFalse(ShareSDK.getPlatform(app, WechatMoments.NAME).isAuthValid());
		wechatSwitch.performClick();
		// A second click on the same switch signs WeChat out.
		assertFalse(wechat.isAuthValid());
	}
}
