/*
 * Pairs one TaskInfo with its running request's cancelable and a built-in listener. That listener
 * mirrors download events onto the task and forwards them to an optional outside listener.
 * DownloadManager passes the built-in listener into each request, and DownloadService clients
 * attach the outside one through setExternalListener.
 */
package com.bridefen.android.down;

import com.bridefen.android.common.Logger;
import com.bridefen.android.down.task.TaskInfo;

import java.io.File;

import org.xutils.common.Callback;

public class DownloadInfo {

	private static final String TAG = "DownloadInfo";
	private TaskInfo task;
	private DownloadListener listener;
	/**
	 * Volatile, so a listener attached from one thread is seen by callbacks arriving on another.
	 */
	private volatile DownloadListener externalListener;
	private Callback.Cancelable cancelable;

	public DownloadInfo() {
		initListener();
	}

	public TaskInfo getTask() {
		return task;
	}

	public void setTask(TaskInfo task) {
		this.task = task;
	}

	public DownloadListener getListener() {
		return listener;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public DownloadListener getExternalListener() {
		return externalListener;
	}

	public void setExternalListener(DownloadListener externalListener) {
		this.externalListener = externalListener;
	}

	public void setCancelable(Callback.Cancelable cancelable) {
		this.cancelable = cancelable;
	}

	public Callback.Cancelable getCancelable() {
		return cancelable;
	}

	public boolean isFinished() {
		// False while no task is set.
		return task != null && task.getState() == DownloadState.FINISHED.getValue();
	}

	public void initListener(){
		this.listener = new DownloadListener() {

			@Override
			public void onStart() {
				Logger.logDebug(TAG, "onStart download...");
				// State is written only after DownloadManager has stored a cancelable, so entries
				// loaded from the database without a request keep their saved state.
				if (cancelable != null) {
					task.setState(DownloadState.WAITING);
				}

				if (externalListener != null) {
					externalListener.onStart();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				Logger.logDebug(TAG, task.getName() + "onLoading download... "+ current + "/" + total);

				// Example: a tick of 300 of 1000 bytes sets progress 300 and file length 1000
				// before the outside listener is told.
				task.setProgress(current);
				task.setFileLength(total);
				if (cancelable != null) {
					task.setState(DownloadState.STARTED);
				}

				if (externalListener != null) {
					externalListener.onLoading(total, current, isUploading);
				}
			}

			@Override
			public void onSuccess2(File file) {
				Logger.logDebug(TAG, "onSuccess download...");
				if (cancelable != null) {
					task.setState(DownloadState.FINISHED);
				}

				if (externalListener != null) {
					externalListener.onSuccess2(file);
				}
			}

			@Override
			public void onCancelled2() {
				Logger.logDebug(TAG, "onCancelled download...");
				if (cancelable != null) {
					task.setState(DownloadState.STOPPED);
				}

				if (externalListener != null) {
					externalListener.onCancelled2();
				}
			}

			@Override
			public void onFailure(String strMsg) {
				Logger.logDebug(TAG, "onFailure download..." + strMsg);
				if (cancelable != null) {
					// Failure marks STOPPED here; DownloadCallback.onError replaces it with ERROR
					// before saving.
					task.setState(DownloadState.STOPPED);
				}

				if (externalListener != null) {
					externalListener.onFailure(strMsg);
				}
			}
		};

	}

}
