/*
 * Worker that repeatedly takes the first pending page from LayoutData and downloads that page's
 * layout node and each child node. It then removes the page and notifies the LayoutListener.
 * running ends the loop, and active lets stop or pause abandon the current page between downloads.
 * Each node download reports through a ResourceCallback, which may fetch the node's url, record
 * the file name and reset currentPage so the page can be tried again.
 */
package com.bridefen.android.online.cache.layout;

import android.util.Log;

import com.bridefen.android.online.cache.resource.OnlineItem;
import com.bridefen.android.online.download.DownloadHelper;
import com.bridefen.android.online.download.DownloadHelper.ResourceCallback;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.download.TaskResult;
import com.bridefen.android.online.models.Turn;
import com.bridefen.android.reader.model.Node;

import java.util.List;

public class LayoutThread implements Runnable {
	private Turn turn;
	private String tag = "LayoutThread";
	/**
	 * Volatile because download callbacks also write it, resetting it to -1 on success.
	 */
	private volatile int currentPage = -1;
	private boolean running = true;
	private boolean active = true;
	private String layoutName;
	private LayoutData layoutData;
	private LayoutListener callback;
	private OnlineItem listener;

	public LayoutThread(String layoutName, LayoutData layoutData,
			LayoutListener callback, OnlineItem listener) {
		this.layoutName = layoutName;
		this.layoutData = layoutData;
		this.callback = callback;
		this.listener = listener;
	}

	public void run() {
		while (this.running) {
			// Reset on every pass, so pause only cuts short the page in progress.
			this.active = true;
			final int pageId = layoutData.firstPage();
			if (pageId != -1) {
				// If currentPage already equals the first page, that page was tried but not
				// removed. The loop polls every 100 ms instead of downloading it again, until a
				// successful callback sets currentPage to -1 or the queue changes.
				if (this.currentPage != pageId) {
					this.loadPage(pageId);
				} else {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException ignored) {
					}
				}
			} else {
				// With an empty queue, stop clears both flags, so pending callbacks also skip
				// their follow-up work.
				this.stop();
				return;
			}
		}
	}

	/**
	 * The page is removed and reported only if active is still true after every download. An error
	 * callback that has already run calls stop, which clears active and skips the removal.
	 */
	private void loadPage(final int pageId) {
		if (!this.active) {
			return;
		}
		final Node node = layoutData.findPage(pageId);
		this.currentPage = pageId;
		Log.d(this.tag, "download layout name :"
				+ node.getPath());
		downloadLayout(node);
		if (!this.active) {
			return;
		}
		final List<Node> childList = node.getChildren();
		if (childList != null) {
			for (int i = 0; i < childList.size(); i++) {
				Log.d(this.tag, "download sub layout name :"
						+ childList.get(i).getPath());

				downloadLayout(childList.get(i));
				if (!this.active) {
					return;
				}
			}
		}
		if (!this.active) {
			return;
		}

		layoutData.removePage(pageId);
		this.callback.onPageLoaded(pageId);
	}

	private void downloadLayout(final Node node) {
		// The node's path is both the resource name and the target name. The callback reports
		// failures first; a non-success code stops the worker.
		DownloadHelper.downloadResource(this.listener, this.layoutName,
				this.layoutData.turnId, node.getPath(), node.getPath(),
				new ResourceCallback() {
					@Override
					public void onResult(TaskResult result) {
						onError(result.getCode(), node.getPath());
						if (!active) {
							return;
						}
						String url = node.getUrl();
						// A non-empty url is fetched as a second resource stored under the same
						// path, with no callback.
						if (null != url && !url.equals("")) {
							DownloadHelper.downloadResource(listener, layoutName,
									layoutData.turnId, url, node.getPath(), null);
						}
						// Success records the path as a page file and clears currentPage, so run
						// may retry the page if it is still first in the queue.
						if (result.getCode() == OnlineConstants.SUCCESS) {
							layoutData.addPageName(node.getPath());
							currentPage = -1;
						}

						if (!active) {
							return;
						}
					}
				});
	}

	private void onError(int errCode, String url) {
		// Any code other than SUCCESS is logged, passed to the listener, and stops the worker.
		if (errCode != OnlineConstants.SUCCESS) {
			OnlineConstants.logException("LayoutThread:" + url
					+ "-" + errCode);
			this.callback.onError(errCode, url);
			this.stop();
		}
	}

	/**
	 * Clears active only, so run keeps looping and resets active on its next pass.
	 */
	public void pause() {
		this.active = false;
	}

	public void stop() {
		this.active = false;
		this.running = false;
	}

	/**
	 * Sets running only. It does not restart a run loop that has already returned.
	 */
	public void resume() {
		this.running = true;
	}

	public Turn getTurn() {
		return turn;
	}

	public void setTurn(Turn turn) {
		this.turn = turn;
	}
}
