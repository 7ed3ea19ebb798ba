package com.bridefen.android.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridefen.android.StartApp;
import com.bridefen.android.down.DownloadJobsTest;
import com.bridefen.android.down.ShelfTasksTest;
import com.bridefen.android.models.OnlineBook;
import com.bridefen.android.net.request.OnlineDmmExecutor;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.online.cache.resource.OnlineItem;
import com.bridefen.android.online.cache.resource.ResThread;
import com.bridefen.android.online.cache.resource.ResourceStore;
import com.bridefen.android.online.download.DownloadCallback;
import com.bridefen.android.online.download.DownloadHelper;
import com.bridefen.android.online.download.TaskResult;
import com.bridefen.android.online.models.PageLocation;
import com.bridefen.android.online.models.Turn;
import com.bridefen.android.pad.test.StartsTest;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.parser.OpfParser;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.view.textview.MyTextView;
import com.bridefen.android.screen.act.BookInfoActivity;
import com.bridefen.android.screen.act.HomeActivity;
import com.bridefen.android.screen.phone.AppStoragePaths;
import com.bridefen.android.screen.phone.sjywb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * Online reading against the replacement server: the package's online descriptor (onlineDmm),
 * then its content.opf and the page files through the online DownloadHelper, and the reader
 * streaming a shop book's pages.
 */
public class OnlineReadTest extends ServerSession {
	/**
	 * A package in the server's data; 1002 below is answered 402.
	 */
	private static final int PKG = 1001;

	/** What one download handed to its callback. */
	static class Done implements DownloadCallback {
		/**
		 * Polled by await; volatile so a write from the download thread is seen.
		 */
		volatile boolean done;
		int code;

		public void onSuccess() {
			code = 200;
			done = true;
		}

		/**
		 * Failures record the HTTP status and onSuccess records 200, so both paths are checked the
		 * same way.
		 */
		public void onError(int httpcode, String string) {
			code = httpcode;
			done = true;
		}
	}

	private File base() {
		// Downloads go under the cache dir, in one folder per package id.
		return new File(app.getCacheDir(), "online/");
	}

	@Test
	public void readsDescriptorOpfAndPageOfAPackage() throws Exception {
		Outcome dmm = run(l -> new OnlineDmmExecutor(app, String.valueOf(PKG), l));
		assertNull(dmm.error);
		assertEquals("content.opf", ((OnlineBook) dmm.result).getOpf());

		// The helper adds the package id straight after this path, so it needs the trailing slash.
		String basePath = base().getPath() + "/";
		Done opf = new Done();
		DownloadHelper.downloadOpf(basePath, PKG, opf);
		await(() -> opf.done);
		assertEquals(200, opf.code);
		Book book = new OpfParser().parse(new File(basePath + PKG + "/content.opf"));
		assertEquals("cover.xml", book.getManifest().getNodes().get(0).getPath());

		TaskResult[] page = new TaskResult[1];
		// Resource and stored name are the same here; the result arrives on the callback thread.
		DownloadHelper.downloadResource(null, basePath, PKG, "cover.xml", "cover.xml", r -> page[0] = r);
		await(() -> page[0] != null);
		assertEquals(200, page[0].getCode());
		// The served page matches the bundled asset byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/default/cover.xml").toPath()),
				Files.readAllBytes(new File(basePath + PKG + "/cover.xml").toPath()));
		// A finished download leaves no .vc file beside the page.
		assertFalse(new File(basePath + PKG + "/cover.xml.vc").exists());
	}

	@Test
	public void failedDownloadsReportTheHttpCodeAndLeaveNoFile() throws Exception {
		String basePath = base().getPath() + "/";
		TaskResult[] missing = new TaskResult[1];
		// A missing resource is answered 404 and leaves no partial file.
		DownloadHelper.downloadResource(null, basePath, PKG, "nothing.xml", "nothing.xml", r -> missing[0] = r);
		await(() -> missing[0] != null);
		assertEquals(404, missing[0].getCode());
		assertFalse(new File(basePath + PKG + "/nothing.xml").exists());

		Done paid = new Done();
		// The paid package is answered 402, and its content.opf is not written.
		DownloadHelper.downloadOpf(basePath, 1002, paid);
		await(() -> paid.done);
		assertEquals(402, paid.code);
		assertTrue(!new File(basePath + "1002/content.opf").exists());
	}

	/** A page of literal text lists no resource file: its layout is reported ready at once. */
	@Test
	public void aLayoutWithNoResourcesIsReportedReady() throws Exception {
		String basePath = base().getPath() + "/";
		File layout = new File(basePath + PKG + "/plain.xml");
		// The package folder may not exist yet, as nothing was downloaded in this test.
		layout.getParentFile().mkdirs();
		Files.write(layout.toPath(), "<page><text x=\"40\" y=\"220\" width=\"400\" height=\"60\" content=\"正文\" type=\"char\"/></page>"
				.getBytes("UTF-8"));
		PageLocation[] ready = new PageLocation[1];
		// Only onLocationReady is recorded; the other callbacks are not needed for a page with no
		// resources.
		ResThread res = new ResThread(basePath, new ResourceStore(basePath, PKG, null), new OnlineItem() {
			public PageLocation getLocation() { return null; }
			public void onLocationReady(PageLocation location) { ready[0] = location; }
			public void onHiddenTurn(Turn turn) {}
			public void onTurnReady(Turn turn) {}
			public void onError(int code, String message) {}
		});
		PageLocation location = new PageLocation();
		location.setPath("plain.xml");
		res.setLayout(location);
		new Thread(res).start();
		// Stopped in finally, so the thread ends even when the wait times out.
		try {
			await(() -> ready[0] != null);
		} finally {
			res.stop();
		}
	}

	/** how many of the layout's images show a picture */
	private static int images(ViewGroup layout) {
		// Direct children only; an image counts once it holds a drawable.
		int count = 0;
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof ImageView && ((ImageView) layout.getChildAt(i)).getDrawable() != null)
				count++;
		return count;
	}

	/**
	 * A free shop book's 阅读 (not downloaded): home has bound the online service, which starts on
	 * the book at once; the reader takes it over, and the pages' images and texts are fetched
	 * from the server and shown, the cover first, then the page turned to.
	 */
	@Test
	public void readsOnline() throws Exception {
		// The shelf set up as ShelfTasksTest does, since this test needs the same books.
		new ShelfTasksTest().shelfOfThisTest();
		// xUtils names a download's lock file by a hash of its path that loses the path's end on
		// long paths (Robolectric's temp folders), so the shelf goes to a short folder here
		StoragePaths.rootDir = new File("target/online").getAbsolutePath() + "/";
		// Runs after rootDir is set, so the app's storage paths follow the short folder used
		// below.
		AppStoragePaths.init(app);
		// StartsTest's media setup, which runs only by hand outside that class.
		new StartsTest().media();
		// Bound before home is built, as the app's start does, so home finds the online service.
		StartApp.bindServices();
		Robolectric.buildActivity(HomeActivity.class).setup();
		BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class, new Intent(app, BookInfoActivity.class)
				.putExtra("content", DownloadJobsTest.content(app, "journal", 101))).setup().get();
		// The read button starts the online service on the book and asks for the reader.
		info.findViewById(R.id.download_reader).performClick();
		// the service has started on the book (its first layouts are in) when the reader opens
		await(() -> shadowOf(info).peekNextStartedActivity() != null
				&& new File(StoragePaths.shelfDir + PKG + "/cover.xml").exists());
		// Robolectric starts no activity itself, so the reader is built from the intent it was
		// given.
		Reader reader = Robolectric.buildActivity(Reader.class, shadowOf(info).getNextStartedActivity()).setup().get();

		// the cover's background, title and button images
		await(() -> images(Reader.currentLayout) >= 3);
		// Item 1 is the page after the cover; jumped to without animation, then reported idle as a
		// finished swipe is.
		reader.viewPager.setCurrentItem(1, false);
		reader.new PageChangeListener().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		// the turned-to page with its text (text/story.html)
		await(() -> StartsTest.find(Reader.currentLayout, MyTextView.class) != null);
		assertFalse(reader.isFinishing());
		// Back leaves the reader once its exit has stopped the downloads
		reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(reader.isFinishing());
		// Finishing only once the exit dialog has closed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(reader.isFinishing());
	}
}
