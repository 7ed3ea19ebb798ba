/*
 * Downloads page layouts for one book directory in the background. One LayoutData records which
 * pages are still pending. Each startLoading call reorders that data around the requested turn and
 * starts a fresh LayoutThread on a low-priority Java thread. setCallbacks must come before
 * startLoading, because the listener is called directly when the page is already done and both
 * callbacks are handed to the new worker.
 */
package com.bridefen.android.online.cache.layout;

import com.bridefen.android.online.cache.resource.OnlineItem;
import com.bridefen.android.online.models.Turn;

public class LayoutController {
	private LayoutListener listener;
	private LayoutThread layoutThread;
	private OnlineItem downloader;
	private Thread thread;
	private LayoutData layoutData;
	private String path;

	public LayoutController(String dir, int startPage) {
		this.path = dir;
		if (this.layoutData == null) {
			this.layoutData = new LayoutData(startPage, dir);
		}
	}

	public void setCallbacks(LayoutListener listener, OnlineItem downloader) {
		this.listener = listener;
		this.downloader = downloader;
	}

	/**
	 * The first call builds the page queue, and later load calls leave it as it is. The result is
	 * true once the turn's page is no longer queued or the whole layout is complete.
	 */
	public boolean isTurnReady(Turn item) {
		if (this.layoutData == null) {
			this.layoutData = new LayoutData(item.getContentId(), path);
		}
		this.layoutData.load();
		return this.layoutData.isDone(item.getPageId());
	}

	/**
	 * Needs layoutData to be loaded first (through isTurnReady or startLoading), since isDone
	 * reads its memento.
	 */
	public boolean isPageReady(int pageId) {
		return this.layoutData.isDone(pageId);
	}

	public void onTurnSwitched(Turn item) {
	}

	public void startLoading(Turn tItem) {
		if (this.isTurnReady(tItem)) {
			listener.onPageLoaded(tItem.getPageId());
		}

		// Moves the requested page, or the pages after it when it is already done, to the front of
		// the queue so the worker fetches them first.
		layoutData.update(tItem);

		// The previous worker is flagged to leave its loop before a new one is started on the
		// reordered data. A download it already has in flight is not interrupted.
		if (layoutThread != null) {
			layoutThread.stop();
			layoutThread.pause();
			layoutThread = null;
		}
		if (layoutThread == null) {
			layoutThread = new LayoutThread(path, layoutData, listener,
					downloader);
			thread = new Thread(layoutThread);
			// Priority 2 keeps layout downloads below Thread.NORM_PRIORITY (5), so they yield to
			// normal-priority threads.
			thread.setPriority(2);
			thread.start();
		} else {
			layoutThread.resume();
			if (thread != null && !thread.isAlive()) {
				thread.run();
			} else {
				thread = new Thread(layoutThread);
				thread.setPriority(2);
				thread.start();
			}
		}
		layoutThread.setTurn(tItem);
	}

	/**
	 * Only sets the worker's flags. The current page download still runs to its callback.
	 */
	public void stopLoading() {
		if (thread != null) {
			layoutThread.stop();
			thread = null;
		}
	}

}
