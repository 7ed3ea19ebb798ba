/*
 * Exercises the shop's download and purchase paths against the server ServerSession provides: each
 * test starts a download through DownloadHelper with a Content from DownloadJobsTest.content,
 * answers whatever dialog appears, then waits on the TaskDao task record. Content ids 101 to 103
 * map to task ids 1001 to 1003, which the setup deletes. The setup binds a DownloadService to a
 * DownloadServiceConnection by hand, so the helper can hand over jobs without a system bind. Paid
 * tests log in first and read or set the server-side balance of the HttpHeaders.userId account.
 */
package com.bridefen.android.screen.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.c;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.dialog.PayListDialog;
import com.bridefen.android.down.DownloadJobsTest;
import com.bridefen.android.down.DownloadService;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.down.ShelfTasksTest;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.Purchase;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.RegisterExe;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.screen.phone.AppStoragePaths;
import com.bridefen.android.screen.phone.sjywb.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Downloading and buying as the shop's buttons start it: DownloadHelper, its dialogs and PaymentHelper. */
public class DownloadHelperTest extends ServerSession {
	/**
	 * A bare Activity acts as the context for the dialogs, the toasts and the activities the
	 * helpers start.
	 */
	private Activity activity;
	/**
	 * Holds the binder of the service created in openShop, and goes into every startDownload call.
	 */
	private DownloadServiceConnection connection;

	@Before
	public void openShop() throws Exception {
		ShelfTasksTest.useThisTestsStorage(app);
		for (int pkg = 1001; pkg <= 1003; pkg++) {
			TaskDao.deleteTaskById(app, pkg); // the task database outlives a test
		}
		run(l -> new PreRegisterExe(app, l));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		connection = new DownloadServiceConnection(null);
		DownloadService service = Robolectric.setupService(DownloadService.class);
		// Robolectric creates the service, and its onBind binder goes straight to
		// onServiceConnected instead of arriving through a system bind.
		connection.onServiceConnected(null, service.onBind(new Intent(app, DownloadService.class)));
	}

	private void logIn() throws Exception {
		// Registers a user named reader plus the current user id with the MD5 of pw, giving the
		// paid tests an account whose balance the server tracks.
		run(l -> new RegisterExe(app, "reader" + HttpHeaders.userId, StringUtil.md5("pw"), "", "", l));
	}

	private void download(int contentId) throws Exception {
		// Content 103 comes from the mcp channel, the one that asks for a password here; every
		// other id comes from journal.
		Content content = DownloadJobsTest.content(app, contentId == 103 ? "mcp" : "journal", contentId);
		new DownloadHelper().startDownload(activity, content, connection, false, false);
	}

	private static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the pay list and picks the first item of the method. */
	private static void pay(String method) throws InterruptedException {
		// The pay list loads from the server, so the wait lasts until a PayListDialog is the
		// newest dialog and is showing.
		await(() -> ShadowDialog.getLatestDialog() instanceof PayListDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Purchase) list.getAdapter().getItem(i)).getMethod().equals(method)) {
				// The first matching row is clicked; if no row has the method, the loop ends and
				// an AssertionError names it.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + method);
	}

	@Test
	public void aFreeBookIsDownloadedUnpackedAndOpened() throws Exception {
		download(101);
		await(() -> TaskDao.isFinished(app, 1001));
		// A finished task reports download state 1.
		assertEquals(1, DownloadHelper.getDownloadState(app, 1001));

		// Unpacking starts Reader for the book, and the wait lasts until that start is recorded.
		ReaderHelper.startUnpack(activity, TaskDao.getTask(app, 1001));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent reader = shadowOf(activity).getNextStartedActivity();
		assertEquals(Reader.class.getName(), reader.getComponent().getClassName());
		// Reader gets the task id as a string in NAME, and the unpacked book sits in a folder of
		// that id under the shelf path.
		assertEquals("1001", reader.getStringExtra("NAME"));
		assertTrue(new File(AppStoragePaths.getShelfPath() + "1001/content.opf").isFile());
		assertTrue(TaskDao.isExtracted(app, 1001));
	}

	@Test
	public void aPaidBookBoughtWithAlipayStaysUnpaid() throws Exception {
		logIn();
		download(102);
		pay("ali");

		// The first Alipay attempt ends in the error toast, and no task record is created.
		awaitToast(app.getString(R.string.vc_pay_toast_error));
		assertFalse(TaskDao.isSaved(app, 1002));

		c.answerPaid(true);
		// The try/finally runs answerPaid(false) even if the wait times out, so the next test
		// starts from the same setting.
		try {
			download(102);
			pay("ali");
			awaitToast(app.getString(R.string.vc_pay_toast_success));
		} finally {
			c.answerPaid(false);
		}
		// the server cannot confirm the receipt: no download starts
		assertFalse(TaskDao.isSaved(app, 1002));
	}

	@Test
	public void aPasswordBookDownloadsAfterTheRightPassword() throws Exception {
		// The wrong password comes first, then the right one; each round starts the download again
		// and answers a fresh password dialog.
		for (String password : new String[] { "1234", "8888" }) {
			download(103);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.popup_pswd_down_et)).setText(password);
			dialog.findViewById(R.id.popup_pswd_down_right).performClick();
			if (password.equals("1234")) {
				// After the wrong password the error toast shows and the task is still unsaved.
				awaitToast("\u5bc6\u7801\u9519\u8bef");
				assertFalse(TaskDao.isSaved(app, 1003));
			}
		}
		await(() -> TaskDao.isFinished(app, 1003));
	}

	@Test
	public void virtualCurrencyBuysTheBookOnlyWithEnoughBalance() throws Exception {
		logIn();
		download(102);
		// Paying with virtual currency on an empty balance is refused with a toast, and no task is
		// saved.
		pay("vcpay");
		awaitToast("余额不足");
		assertFalse(TaskDao.isSaved(app, 1002));

		// A balance of exactly 1.5 is enough; the final check of 0 shows the book costs 1.5, since
		// 1.5 - 1.5 = 0.
		server.accounts.user(HttpHeaders.userId).currency = 1.5f;
		download(102);
		pay("vcpay");

		await(() -> TaskDao.isFinished(app, 1002));
		assertEquals(0f, server.accounts.user(HttpHeaders.userId).currency, 0.001f);
	}

	@Test
	public void aChannelIsSubscribedOnceWithVirtualCurrencyAndEntitlesItsPaidContent() throws Exception {
		logIn();
		// Starting from 5, the subscription followed by the download leaves 2: the channel took 3,
		// and the paid book in it took nothing.
		server.accounts.user(HttpHeaders.userId).currency = 5f;
		new ChannelPurchaser().purchase(activity, "mcp");
		pay("vcpay");
		awaitToast("频道订购成功");

		// Buying the same channel again is answered with the already-subscribed toast.
		new ChannelPurchaser().purchase(activity, "mcp");
		awaitToast("已订购");

		// This time content 102 comes from mcp, the subscribed channel, and it downloads with no
		// pay step.
		Content paid = DownloadJobsTest.content(app, "mcp", 102);
		new DownloadHelper().startDownload(activity, paid, connection, false, false);
		await(() -> TaskDao.isFinished(app, 1002));
		assertEquals(2f, server.accounts.user(HttpHeaders.userId).currency, 0.001f);
	}

	@Test
	public void thePayListOffersVcAndAlipayAndForContentOnlyOneTimeBuys() throws Exception {
		PurchaseList offer = new PurchaseList("<R><purchase method=\"cup\" type=\"onetime\"/><purchase method=\"iab\" type=\"onetime\"/>"
				+ "<purchase method=\"vcpay\" type=\"onetime\"/><purchase method=\"ali\" type=\"monthly\"/>"
				+ "<purchase method=\"ali\" type=\"year\"/><purchase method=\"ali\" type=\"onetime\"/></R>");
		PurchaseList channelOffer = new PurchaseList("<R><purchase method=\"cup\" type=\"monthly\"/>"
				+ "<purchase method=\"ali\" type=\"monthly\"/><purchase method=\"vcpay\" type=\"year\"/></R>");

		// Each dialog is only constructed, never shown, and that alone changes the given list:
		// content keeps just one-time vcpay and ali buys, while a channel loses cup and keeps its
		// periods.
		new PayListDialog(activity, offer, DownloadHelper.ContentType.CONTENT, null);
		new PayListDialog(activity, channelOffer, DownloadHelper.ContentType.CHANNEL, null);

		assertEquals("vcpay/onetime ali/onetime", items(offer));
		assertEquals("ali/monthly vcpay/year", items(channelOffer));
	}

	/**
	 * Joins each purchase as method/type with single spaces; no separator is added while the
	 * builder is empty, so there is no leading space.
	 */
	private static String items(PurchaseList list) {
		StringBuilder sb = new StringBuilder();
		for (Purchase p : list.getPurchases()) {
			sb.append(sb.length() == 0 ? "" : " ").append(p.getMethod()).append('/').append(p.getType());
		}
		return sb.toString();
	}
}
