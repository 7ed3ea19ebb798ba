/*
 * Drives the download and pay requests against the replacement server, using ServerSession's run
 * and await and its per-test app start. Before each test a user is preregistered and a download
 * service is made and connected. Packages are then probed with PreDownloadExe: a PurchaseList
 * whose isSuccess is true means the server still asks for payment, and false means the package may
 * be downloaded. The tests take the free, paid and password packages 1001 to 1003 and the mcp
 * channel subscription through that check.
 */
package com.bridefen.android.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alipay.sdk.app.c;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.ContentList;
import com.bridefen.android.models.Purchase;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.models.VcPayStatus;
import com.bridefen.android.net.request.AlipayPurchaseExecutor;
import com.bridefen.android.net.request.BookShopListsExecutor;
import com.bridefen.android.net.request.ChannelSubscriptionExecutor;
import com.bridefen.android.net.request.PreDownloadExe;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.ReportPayExe;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.net.request.VcPayChannelExe;
import com.bridefen.android.net.request.VcPayExecutor;
import com.bridefen.android.screen.download.AlipayResult;
import com.bridefen.android.screen.phone.AppStoragePaths;
import com.bridefen.android.util.ZipUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The download and pay jobs against the replacement server. */
public class DownloadJobsTest extends ServerSession {
	private DownloadServiceConnection connection;

	/**
	 * Storage paths come first so the service and TaskDao write under this test's shelf.
	 * Preregistering sets HttpHeaders.userId before any pay request uses it. The service's binder
	 * from onBind is handed to the connection by hand, the step a system bind would perform.
	 */
	@Before
	public void bindDownloads() throws Exception {
		ShelfTasksTest.useThisTestsStorage(app);
		run(l -> new PreRegisterExe(app, l));
		connection = new DownloadServiceConnection(null);
		DownloadService service = Robolectric.setupService(DownloadService.class);
		connection.onServiceConnected(null, service.onBind(new Intent(app, DownloadService.class)));
	}

	/** The content as the shop lists it (with its package and download url). */
	public static Content content(Application app, String channel, int id) throws Exception {
		ContentList list = (ContentList) run(l -> new BookShopListsExecutor(app, channel, 0, 10, true, true, null, l)).result;
		for (Content content : list.getContents()) {
			if (content.getId() == id) {
				return content;
			}
		}
		throw new AssertionError("no content " + id);
	}

	/**
	 * Only the first package is used: the task id is that package's id (1001 for content 101), the
	 * url is its download url, and the content id is stored as a string.
	 */
	private static TaskInfo task(Content content) {
		TaskInfo task = new TaskInfo();
		task.setTaskId(content.getPackages().get(0).getId());
		task.setName(content.getName());
		task.setUrl(content.getPackages().get(0).getUrl());
		task.setKey("");
		task.setContentId(content.getId() + "");
		return task;
	}

	private PurchaseList probe(String pkg) throws Exception {
		return (PurchaseList) run(l -> new PreDownloadExe(app, pkg, l)).result;
	}

	@Test
	public void aFreePackageLandsOnTheShelfAndUnpacksToItsBook() throws Exception {
		Content free = content(app, "journal", 101);
		// A free package is probed first: isSuccess false means there is nothing to buy.
		assertFalse(probe("1001").isSuccess());

		connection.service.addTask(task(free));
		await(() -> TaskDao.isFinished(app, 1001));

		// The package lands as shelf/<package id>/<content name>.dmm and is a zip whose root holds
		// content.opf.
		File dmm = new File(AppStoragePaths.getShelfPath() + "1001/" + free.getName() + ".dmm");
		assertTrue(dmm.isFile());
		new ZipUtil().extractZip(dmm, new File(AppStoragePaths.getShelfPath() + "1001"));
		assertTrue(new File(AppStoragePaths.getShelfPath() + "1001/content.opf").isFile());
	}

	@Test
	public void aPaidPackageGivesThePayListAndAlipayLeavesItUnpaid() throws Exception {
		// The paid package 1002 answers with a pay list offering three methods in this order.
		PurchaseList mustBuy = probe("1002");
		assertTrue(mustBuy.isSuccess());
		assertEquals("[vcpay, ali, cup]", methods(mustBuy));

		String order = (String) run(l -> new AlipayPurchaseExecutor(app, HttpHeaders.userId, "1002", "onetime", 1.5f, l)).result;
		AlipayResult paid = new AlipayResult(new c(null).a(order, true));
		assertEquals("4000", paid.getResultStatus());
		// answerPaid is a static switch, so it is turned off again in finally; left on, it would
		// carry over into later tests.
		c.answerPaid(true);
		try {
			String receipt = new AlipayResult(new c(null).a(order, true)).getResult();
			Outcome report = run(l -> new ReportPayExe(app, HttpHeaders.userId, "1002", "1.5", "onetime", "ali", receipt, l));
			// The server refuses this receipt with 402. The probe afterwards still asks for
			// payment, and a download of 102 ends in ERROR instead of finishing.
			assertEquals(402, report.error.getId());
		} finally {
			c.answerPaid(false);
		}
		assertTrue(probe("1002").isSuccess());
		connection.service.addTask(task(content(app, "journal", 102)));
		await(() -> TaskDao.getStatus(app, 1002) == DownloadState.ERROR.getValue());
	}

	@Test
	public void aPasswordPackageOpensOnlyWithItsPassword() throws Exception {
		// The password package 1003 refuses a plain probe with 405. A report with method "key" is
		// refused with 405 for 1234 and accepted for 8888, after which the probe no longer asks
		// for payment.
		assertEquals(405, run(l -> new PreDownloadExe(app, "1003", l)).error.getId());

		Outcome wrong = run(l -> new ReportPayExe(app, HttpHeaders.userId, "1003", "1234", "onetime", "key", "", l));
		Outcome right = run(l -> new ReportPayExe(app, HttpHeaders.userId, "1003", "8888", "onetime", "key", "", l));

		assertEquals(405, wrong.error.getId());
		assertNull(right.error);
		assertFalse(probe("1003").isSuccess());
	}

	@Test
	public void virtualCurrencyPaysOnlyWithEnoughBalance() throws Exception {
		// The user starts with too little currency, so the first payment answers Failure and the
		// package stays unpaid.
		VcPayStatus broke = (VcPayStatus) run(l -> new VcPayExecutor(app, HttpHeaders.userId, "1002", "onetime", 1.5f, l)).result;
		assertEquals("Failure", broke.getResult());
		assertTrue(probe("1002").isSuccess());

		// The balance is set directly on the server's account. Paying 1.5 out of 2 leaves 0.5,
		// checked to within 0.001.
		server.accounts.user(HttpHeaders.userId).currency = 2f;
		VcPayStatus paid = (VcPayStatus) run(l -> new VcPayExecutor(app, HttpHeaders.userId, "1002", "onetime", 1.5f, l)).result;

		assertEquals("Success", paid.getResult());
		assertEquals(0.5f, server.accounts.user(HttpHeaders.userId).currency, 0.001f);
		assertFalse(probe("1002").isSuccess());
	}

	@Test
	public void aChannelIsSubscribedWithVirtualCurrency() throws Exception {
		// The first offered purchase is paid with its own type, method and pay fee. This executor
		// answers a lower-case "success", while VcPayExecutor answers "Success".
		PurchaseList offer = (PurchaseList) run(l -> new ChannelSubscriptionExecutor(app, "mcp", l)).result;
		assertTrue(offer.isSuccess());
		Purchase monthly = offer.getPurchases().get(0);
		server.accounts.user(HttpHeaders.userId).currency = 5f;

		VcPayStatus status = (VcPayStatus) run(l -> new VcPayChannelExe(app, HttpHeaders.userId, "mcp",
				monthly.getType(), monthly.getMethod(), monthly.getPayFee(), l)).result;

		assertEquals("success", status.getResult());
		assertFalse(((PurchaseList) run(l -> new ChannelSubscriptionExecutor(app, "mcp", l)).result).isSuccess());
	}

	/**
	 * Joins the methods in list order, e.g. vcpay, ali and cup give "[vcpay, ali, cup]"; an empty
	 * list gives "[]".
	 */
	private static String methods(PurchaseList list) {
		StringBuilder sb = new StringBuilder();
		for (Purchase p : list.getPurchases()) {
			sb.append(sb.length() == 0 ? "" : ", ").append(p.getMethod());
		}
		return "[" + sb + "]";
	}
}
