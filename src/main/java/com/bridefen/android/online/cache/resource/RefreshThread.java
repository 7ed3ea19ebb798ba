/*
 * One-shot worker that refreshes a turn's resources. It ensures the package directory exists,
 * downloads the turn's index XML, then loads its ResourceState and requests every listed resource.
 * Each resource callback counts itself and, on Boolean true data, marks its entry done and saves
 * the state. The callback that brings the count to the total announces the turn through OnlineItem
 * if every entry is done. The turn is announced as hidden when it has neither a page nor a
 * sub-page id.
 */
package com.bridefen.android.online.cache.resource;

import com.bridefen.android.online.download.DownloadHelper;
import com.bridefen.android.online.download.DownloadHelper.ResourceCallback;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.download.TaskResult;
import com.bridefen.android.online.models.Turn;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RefreshThread implements Runnable {
	private boolean running = true;
	private Turn turn;
	private String path;
	private ResourceStore store;
	private ResourceState state;
	private OnlineItem listener;
	/**
	 * Counted atomically so that only one callback can see the count reach the total, even if
	 * callbacks overlap.
	 */
	private final AtomicInteger finishedResults = new AtomicInteger();

	public RefreshThread(String path, Turn turn, OnlineItem listener,
			ResourceStore store) {
		this.turn = turn;
		this.path = path;
		this.store = store;
		this.listener = listener;
	}

	public void run() {
		// A package id of -1 skips the refresh entirely.
		if (this.turn.getPkgId() != -1) {
			final String dir = this.path + this.turn.getPkgId() + "/";
			final File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The index is downloaded relative to the base path, not the package directory created
			// above.
			downloadIndex(this.path);
		}
	}

	private void downloadIndex(final String dir) {
		DownloadHelper.downloadResource(this.listener, dir, this.store.getTurnId(),
				this.turn.getXmlName(), this.turn.getXmlName(), new ResourceCallback() {
					public void onResult(TaskResult result) {
						onError(result.getCode(), turn.getXmlName());
						// onError has just run. For any failure other than 400 it cleared running,
						// so the resource requests are skipped.
						if (!running) {
							return;
						}
						if (((Boolean) result.getData()).booleanValue()) {
							downloadResources(dir);
						}
					}
				});
	}

	/**
	 * A 400 is reported but leaves the worker running. Every other failure also stops it.
	 */
	private void onError(int errCode, String url) {
		if (errCode != OnlineConstants.SUCCESS) {
			OnlineConstants.logException("RefreshThread:" + url
					+ "-" + errCode);
			this.listener.onError(errCode, url);
			if (errCode != 400) {
				this.stop();
			}
		}
	}

	private void downloadResources(final String dir) {
		// Stored in the field so getProgress can read it while the downloads run.
		state = store.loadState(turn.getXmlName());
		final List<String> resources = state.getResources();
		if (resources != null) {
			int totalResults = resources.size();
			// totalResults is fixed from the full list before any request starts. If stop ends the
			// loop early, the count never reaches the total and the turn is not announced.
			for (int i = 0; (running) && (i < totalResults); i++) {
				final String resName = resources.get(i);
				downloadResource(resName, dir, state, turn.getXmlName(),
						totalResults, i);
			}
		}
	}

	private void downloadResource(final String resName, final String dir,
			final ResourceState state, final String pathPrefex,
			final int totalResults, final int loadedResults) {
		DownloadHelper.downloadResource(this.listener, dir, this.store.getTurnId(),
				resName, pathPrefex, new ResourceCallback() {
					public void onResult(TaskResult result) {
						onError(result.getCode(), turn.getXmlName());

						// A resource counts as finished whatever the outcome, but is marked done
						// only on Boolean true data. With 3 resources where one returns false, the
						// third callback reaches the total but checkComplete is false, so nothing
						// is announced.
						if (((Boolean) result.getData()).booleanValue()) {
							state.getResourceStatus().put(resName, Boolean.valueOf(true));
							store.saveState(state);
						}
						// the last resource to finish completes the refresh once every resource has loaded
						if ((finishedResults.incrementAndGet() == totalResults) && state.checkComplete()) {
							state.setComplete(true);
							store.saveState(state);

							// Both ids at -1 mark a hidden turn.
							if ((turn.getPageId() == -1) && (turn.getSubPageId() == -1)) {
								listener.onHiddenTurn(turn);
							} else {
								listener.onTurnReady(turn);
							}
						}
					}
				});
	}

	public String getProgress(String layoutName) {
		// Only the turn's own XML name gets a real figure. Other names, or a state not yet loaded,
		// give "0".
		if ((this.state != null) && layoutName.equals(this.turn.getXmlName())) {
			return this.state.getProgress(layoutName);
		}
		return String.valueOf(0);
	}

	public void stop() {
		this.running = false;
	}
}
