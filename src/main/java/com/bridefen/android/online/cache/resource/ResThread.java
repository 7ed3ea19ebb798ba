/*
 * Long-running worker that fetches the resources of the layout the reader is on. Each pass takes
 * the PageLocation set by setLayout, or asks the listener for one, then waits until that layout's
 * file exists under basePath + turnId. It then loads the layout's ResourceState and requests every
 * listed resource unless the state is already complete. When all are done, finishLayout saves the
 * state, hands the location back through the listener and clears it. active lets setLayout or stop
 * cut a request loop short. currentId keeps one page from being prepared twice in a row.
 */
package com.bridefen.android.online.cache.resource;

import android.util.Log;

import com.bridefen.android.online.download.DownloadHelper;
import com.bridefen.android.online.download.DownloadHelper.ResourceCallback;
import com.bridefen.android.online.download.OnlineConstants;
import com.bridefen.android.online.download.TaskResult;
import com.bridefen.android.online.models.PageLocation;
import com.bridefen.android.online.models.Turn;

import java.io.File;
import java.util.List;

public class ResThread implements Runnable {
	private static final String tag = "ResThread";
	private PageLocation layout;
	private OnlineItem listener;
	private String basePath;
	private ResourceState state = null;
	private ResourceStore store;
	/**
	 * Integer.MAX_VALUE stands for "no page in progress", letting the next location's page id
	 * differ from it.
	 */
	private volatile int currentId = Integer.MAX_VALUE;
	private boolean running = true;
	private boolean active = true;

	public ResThread(String path, ResourceStore store, OnlineItem listener) {
		this.store = store;
		this.basePath = path;
		this.listener = listener;
	}

	public synchronized void run() {
		while (this.running) {
			this.active = true;
			// The listener is asked only when no location has been set or the previous one was
			// submitted.
			if (this.layout == null) {
				this.layout = listener.getLocation();
			}
			if (this.layout == null) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					Log.d(tag, "sleep download res 1 second . . . ");
				}
			} else if (layout != null && this.currentId != this.layout.getPageId()) {
				String layoutPath = basePath + store.getTurnId() + "/" + layout.getLayoutName();
				File layoutFile = new File(layoutPath);
				if (!layoutFile.exists()) {
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ignored) {
						Log.d(tag, "sleep download res 1 second . . . ");
					}
				} else {
					currentId = this.layout.getPageId();
					prepareLayout(this.layout.getLayoutName());
				}
			} else {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException ignored) {
					Log.d(tag, "sleep download res 1 second . . . ");
				}
			}
		}
	}

	private void prepareLayout(final String name) {

		// An empty name returns without requests, so the location stays set and the loop idles on
		// the same page id.
		if (name == null || "".equals(name)) {
			return;
		}
		// A hidden location (page and sub-page ids both -1) needs its layout file downloaded
		// first. Its resources are listed only in that download's callback, whatever the result
		// code.
		if ((layout != null) && (layout.getPageId() == -1)
				&& (layout.getSubPageId() == -1)) {
			Log.d(tag, "down hidden page layoutname ：" + name);

			downloadResource(name, name, new ResourceCallback() {
				public void onResult(TaskResult result) {
					downloadResources(name);
				}
			});
		} else {
			downloadResources(name);
		}
	}

	private void downloadResources(final String name) {
		// Three outcomes: an incomplete state with resources requests each one; an incomplete
		// state with none finishes at once; a null or already complete state is submitted without
		// saving.
		this.state = this.store.loadState(name);
		if ((this.state != null) && (!this.state.checkComplete())) {
			final List<String> resources = this.state.getResources();
			if (resources != null && !resources.isEmpty()) {
				int resCount = resources.size();

				for (int i = 0; i < resCount; i++) {
					// active is checked before and after each request, so setLayout or stop ends
					// the loop within one resource.
					if (!this.active) {
						Log.d(tag, "exit a loop layoutname ：" + name);
						return;
					}
					final String resName = resources.get(i);
					downloadResource(resName, name, new ResourceCallback() {
						public void onResult(TaskResult result) {

							// Only a 200 saves the state. A 200 or a 400 checks for completion.
							// Other codes mark the resource done in memory only.
							if (result.getCode() == OnlineConstants.SUCCESS) {
								Log.d(tag, "exit a loop layoutname ：" + name);
								state.getResourceStatus().put(resName, Boolean.valueOf(true));
								store.saveState(state);
								if (state.checkComplete()) {
									finishLayout(name);
								}
							} else if (result.getCode() == 400) {
								state.getResourceStatus().put(resName, Boolean.valueOf(true));
								if (state.checkComplete()) {
									finishLayout(name);
								}
							} else {
								state.getResourceStatus().put(resName, Boolean.valueOf(true));
							}
						}
					});
					if (!this.active) {
						Log.d(tag, "exit a loop layoutname ：" + name);
						return;
					}
				}
			} else {
				// Reached when the layout lists no resources at all, or an empty list.
				finishLayout(name);
			}
			return;
		}
		submitLayout(name);
	}

	/**
	 * Marks the state complete and saves it before submitting. currentId is then reset so the same
	 * page id is prepared again if it is set anew.
	 */
	public void finishLayout(String name) {
		this.state.setComplete(true);
		this.store.saveState(this.state);
		submitLayout(name);
		this.currentId = Integer.MAX_VALUE;
	}

	private void submitLayout(String name) {
		// A hidden location is reported as a new Turn carrying only the XML name. Others are
		// returned as they are. Clearing layout makes the next pass ask the listener for a
		// location.
		if ((layout != null) && (layout.getPageId() == -1) && (layout.getSubPageId() == -1)) {
			Turn item = new Turn();
			item.setXmlName(name);
			this.listener.onHiddenTurn(item);
		} else {
			this.listener.onLocationReady(this.layout);
		}
		this.layout = null;
	}

	private void downloadResource(final String resName,
			final String xmlName, final ResourceCallback callback) {
		Log.d(tag, "down res name ：" + resName);

		DownloadHelper.downloadResource(this.listener, this.basePath,
				this.store.getTurnId(), resName, xmlName,
				new ResourceCallback() {
					public void onResult(TaskResult result) {
						// Failures are logged and reported, and any code other than 400 also stops
						// the whole worker. The caller's callback runs for every outcome.
						if (result.getCode() != OnlineConstants.SUCCESS) {
							OnlineConstants.logException("ResThread:xml"
									+ xmlName + " - res:" + resName
									+ "-netCode:" + result.getCode());
							listener.onError(result.getCode(), xmlName);
							if (result.getCode() != 400) {
								stop();
							}
						}
						if (callback != null) {
							callback.onResult(result);
						}
					}
				});
	}

	public void stop() {
		this.running = false;
		this.active = false;
	}

	/**
	 * Sets running only. A loop that has already exited is not restarted by this.
	 */
	public void start() {
		this.running = true;
	}

	public void setLayout(PageLocation layout) {
		// Clearing active first makes a request loop for the previous location stop at its next
		// check. run sets active again on its next pass, and null makes run ask the listener.
		this.active = false;
		if (layout != null) {
			Log.d(tag, "request down - LayoutName : " + layout.getLayoutName());
		}
		this.layout = layout;
	}

	public PageLocation getLayout() {
		return this.layout;
	}

	public String getProgress(String layoutName) {
		// Gives a figure only for the current layout once its state is loaded. Otherwise it
		// returns "0".
		if ((this.layout != null) && (this.layout.getLayoutName() != null)
				&& (layoutName.equals(this.layout.getLayoutName()))
				&& (this.state != null)) {
			return this.state.getProgress(layoutName);
		}
		return String.valueOf(0);
	}
}
