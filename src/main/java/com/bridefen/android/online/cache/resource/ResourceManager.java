/*
 * Front end for resource downloads of one turn. It owns a ResourceStore for the turn and two
 * workers: a ResThread for the layout on screen and a RefreshThread for a whole-turn refresh. Each
 * downloadLayout or startRefresh call stops the previous worker of that kind and starts a new one.
 * setListener must come first, because the listener is passed to each worker when it is created.
 */
package com.bridefen.android.online.cache.resource;

import android.util.Log;

import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.models.PageLocation;
import com.bridefen.android.online.models.Turn;

public class ResourceManager {
    private String path;
    private OnlineItem listener;
    private ResourceStore store;
    private ResThread resThread;
    private Thread thread;
    private RefreshThread refreshThread;

	/**
	 * A null bookUrl makes ResourceStore parse layouts from local files. Otherwise paths are
	 * resolved through AssetStore.
	 */
	public ResourceManager(String path, int turnId, String bookUrl) {
		this.path = path;
		this.store = new ResourceStore(path, turnId, bookUrl);
	}

	public void setListener(OnlineItem l) {
		this.listener = l;
	}

	public boolean isDownloaded(String layout) {
		return this.store.isDownloaded(layout);
	}

	public void downloadLayout(PageLocation location) {
		// An already downloaded layout is replaced by null, so the new worker starts without a
		// location and asks the listener for one.
		if((location != null) && (isDownloaded(location.getLayoutName()))){
			Log.d("ResourceManage","跳转下载到：" + location.getLayoutName()); 
			location = null;
		}
		// The old worker is only flagged to stop; its pending callbacks may still arrive. A new
		// worker is then always started with the location.
		if (this.resThread != null) {
			this.resThread.stop();
			this.resThread = null;
		}
		if (this.resThread == null) {
			this.resThread = new ResThread(this.path, this.store, this.listener);
			this.resThread.setLayout(location);
			this.thread = new Thread(this.resThread);
			// Priority 2 keeps resource downloads below normal thread priority.
			this.thread.setPriority(2);
			this.thread.start();
		} else {
			this.resThread.setLayout(location);
			this.resThread.start();
			if ((this.thread != null) && (!this.thread.isAlive())) {
				this.thread.run();
			} else {
				this.thread = new Thread(this.resThread);
				this.thread.setPriority(2);
				this.thread.start();
			}
		}
	}

	public String getProgress(String layoutName) {
		String progress;
		// The layout worker wins whenever it exists, even if it returns "0" for another layout
		// name. "0" is also returned when there is no worker.
		if (this.resThread != null) {
			progress = this.resThread.getProgress(layoutName);
			OnlineConstants.logProgress("ResourceManager-res:"
					+ layoutName + "-" + progress);
		} else if (this.refreshThread != null) {
			progress = this.refreshThread.getProgress(layoutName);
			OnlineConstants.logProgress("ResourceManager-refresh:"
					+ layoutName + "-" + progress);
		} else {
			progress = String.valueOf(0);
		}
		return progress;
	}

	public void startRefresh(Turn turn, String dir) {
		// Both branches start a new RefreshThread. The old one is only flagged, so callbacks
		// already pending may still save state.
		if (this.refreshThread == null) {
			this.refreshThread = new RefreshThread(dir, turn, this.listener,
					this.store);
			new Thread(this.refreshThread).start();
		} else {
			this.refreshThread.stop();
			this.refreshThread = null;
			this.refreshThread = new RefreshThread(dir, turn, this.listener,
					this.store);
			new Thread(this.refreshThread).start();
		}
	}

	public void stop() {
		// Stops only the layout worker. A refresh in progress keeps going.
		if (this.resThread != null) {
			this.resThread.stop();
			this.thread = null;
		}
	}
}
