package com.bridefen.android.reader.log;

import com.bridefen.android.reader.model.PageDtd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The reader's page log (on when MyLogContorl is set): one line per page shown, with time,
 * client version, page index and page id, appended to reader.log in the log folder.
 */
public class ReaderLogger {
	private static ReaderLogger instance;
	private String logPath;
	private String version;
	private File logFile;

	public static synchronized ReaderLogger getInstance() {
		if (instance == null)
			instance = new ReaderLogger();
		return instance;
	}

	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void init() {
		File dir = new File(logPath);
		dir.mkdirs();
		logFile = new File(dir, "reader.log");
	}

	public synchronized void logPage(int index, PageDtd page) {
		if (logFile == null)
			return;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter w = new FileWriter(logFile, true)) {
			w.write(time + "\t" + version + "\t" + index + "\t" + (page == null ? "" : page.getPageId()) + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
