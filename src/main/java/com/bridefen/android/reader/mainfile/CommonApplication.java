package com.bridefen.android.reader.mainfile;

import android.app.Application;
import android.content.Context;

import com.bridefen.android.reader.model.Book;

/**
 * Application base of the reader: gives the reader's background parts the application context,
 * the book open in the reader and the time the e-paper was last refreshed.
 */
public class CommonApplication extends Application {

	/** the application context */
	public static Context context;

	/** the application, for starting activities from where no activity is at hand */
	public static Context application;

	/** the book open in the reader (ReaderManager.loadBook) */
	public static Book bookInfo;

	/**
	 * Starts at 0, so until a refresh is recorded any time elapsed since it looks very large.
	 */
	public static long lastRefreshTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics stay null until onCreate has run, so nothing may read them earlier.
		context = getApplicationContext();
		application = this;
	}
}
