package com.bridefen.android.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridefen.android.models.OnlineBook;
import com.bridefen.android.net.request.OnlineDmmExecutor;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.online.download.DownloadCallback;
import com.bridefen.android.online.download.DownloadHelper;
import com.bridefen.android.online.download.TaskResult;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.parser.OpfParser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * Online reading against the replacement server: the package's online descriptor (onlineDmm),
 * then its content.opf and the page files through the online DownloadHelper.
 */
public class OnlineReadTest extends ServerSession {
	private static final int PKG = 1001;

	/** What one download handed to its callback. */
	static class Done implements DownloadCallback {
		volatile boolean done;
		int code;

		public void onSuccess() {
			code = 200;
			done = true;
		}

		public void onError(int httpcode, String string) {
			code = httpcode;
			done = true;
		}
	}

	private File base() {
		return new File(app.getCacheDir(), "online/");
	}

	@Test
	public void readsDescriptorOpfAndPageOfAPackage() throws Exception {
		Outcome dmm = run(l -> new OnlineDmmExecutor(app, String.valueOf(PKG), l));
		assertNull(dmm.error);
		assertEquals("content.opf", ((OnlineBook) dmm.result).getOpf());

		String basePath = base().getPath() + "/";
		Done opf = new Done();
		DownloadHelper.downloadOpf(basePath, PKG, opf);
		await(() -> opf.done);
		assertEquals(200, opf.code);
		Book book = new OpfParser().parse(new File(basePath + PKG + "/content.opf"));
		assertEquals("cover.xml", book.getManifest().getNodes().get(0).getPath());

		TaskResult[] page = new TaskResult[1];
		DownloadHelper.downloadResource(null, basePath, PKG, "cover.xml", "cover.xml", r -> page[0] = r);
		await(() -> page[0] != null);
		assertEquals(200, page[0].getCode());
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/default/cover.xml").toPath()),
				Files.readAllBytes(new File(basePath + PKG + "/cover.xml").toPath()));
		assertFalse(new File(basePath + PKG + "/cover.xml.vc").exists());
	}

	@Test
	public void failedDownloadsReportTheHttpCodeAndLeaveNoFile() throws Exception {
		String basePath = base().getPath() + "/";
		TaskResult[] missing = new TaskResult[1];
		DownloadHelper.downloadResource(null, basePath, PKG, "nothing.xml", "nothing.xml", r -> missing[0] = r);
		await(() -> missing[0] != null);
		assertEquals(404, missing[0].getCode());
		assertFalse(new File(basePath + PKG + "/nothing.xml").exists());

		Done paid = new Done();
		DownloadHelper.downloadOpf(basePath, 1002, paid);
		await(() -> paid.done);
		assertEquals(402, paid.code);
		assertTrue(!new File(basePath + "1002/content.opf").exists());
	}
}
