/*
 * Backs a shelf of downloads kept in a SparseArray; rows are addressed by index with valueAt,
 * while deletion removes by task id as the key. Each row is a ShelfItemView bound with this
 * adapter as its ProgressCallback, so the row's pause, resume and delete actions come back here
 * and go to the download service. Deletion runs in a background task that pauses and deletes the
 * task, fetches the service's new list, then on the UI thread broadcasts the status change and
 * swaps in that list.
 */
package com.bridefen.android.screen.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridefen.android.common.Logger;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.down.DownloadInfo;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.screen.callback.ProgressCallback;
import com.bridefen.android.screen.view.ShelfItemView;
import com.bridefen.android.widget.ConfirmDialog;
import com.bridefen.android.widget.WaitingDialog;

public class ShelfAdapter extends BaseAdapter implements ProgressCallback {
	private boolean selectionMode;
	private SparseArray<DownloadInfo> downloads;
	private Context context;
	private DownloadServiceConnection downloadService;

	public ShelfAdapter(Context context, SparseArray<DownloadInfo> downloads, DownloadServiceConnection downloadService) {
		super();
		this.context = context;
		this.downloads = downloads;

		// The field is still null here, so the connection passed in is always stored.
		if (this.downloadService == null) {
			this.downloadService = downloadService;
		}

	}

	public void setDownloads(SparseArray<DownloadInfo> downloads) {
		this.downloads = downloads;
		notifyDataSetChanged();
	}

	/**
	 * Once a connection is stored, later calls leave it unchanged.
	 */
	public void setDownloadService(DownloadServiceConnection downloadService) {
		if (this.downloadService == null) {
			this.downloadService = downloadService;
		}
	}

	@Override
	public int getCount() {
		return downloads == null ? 0 : downloads.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions are indexes into the SparseArray, which orders its entries by key.
		return downloads == null ? null : downloads.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShelfItemView shelfItemView;
		if (convertView == null) {
			shelfItemView = new ShelfItemView(parent.getContext());
		} else {
			// Recycled views come from this adapter, so each one is a ShelfItemView.
			shelfItemView = (ShelfItemView) convertView;
		}

		// A null entry leaves the view as it was last bound.
		if (downloads.valueAt(position) != null && downloads.valueAt(position) instanceof DownloadInfo) {
			shelfItemView.bind(position, downloads.valueAt(position), selectionMode,this);
		}
		return shelfItemView;
	}

	/**
	 * Redraws every row so they switch to or from selection mode.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	@Override
	public void onDownloadFinished() {

	}
	
	
	@Override
	public void onDelete(final int position) {
		final ConfirmDialog confirm = new ConfirmDialog(context);
		confirm.setContent("确定删除？");
		confirm.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onRightClick() {
				if (downloads.valueAt(position) != null && downloads.valueAt(position) instanceof DownloadInfo) {
					// The entry is read by position when the user confirms, not when the delete
					// was requested.
					DeleteTask detaTask = new DeleteTask(downloads.valueAt(position));
					detaTask.execute();
				}
			}
			@Override
			public void onLeftClick() {
				
			}
		});
	}

	class DeleteTask extends AsyncTask<String, Void, Integer> {
		WaitingDialog progressDialog;
		TaskInfo downloadItem;
		SparseArray<DownloadInfo> newDownloads;

		public DeleteTask(DownloadInfo downloadInfo) {
				// Only the task is kept; the background work and the broadcast use its id.
				this.downloadItem = downloadInfo.getTask();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new WaitingDialog(context, "正在删除...");
			// The back key cannot dismiss the waiting dialog while the deletion runs.
			progressDialog.setBackKeyCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
				// The task is paused before it is deleted.
				downloadService.service.pauseTask(downloadItem.getTaskId());
				downloadService.service.deleteTask(context,downloadItem);
			// The list the service returns is fetched here; the adapter only gets it in
			// onDeleteFinished.
			newDownloads = downloadService.service.getDownloadInfos();
			Logger.logDebug("ShelfAdapter", "删除后杂志个数:"+newDownloads.size());
			// The result is always null, so onDeleteFinished always receives null.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onDeleteFinished(result);
		}

		protected void onDeleteFinished(Integer result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Intent intent = new Intent();
			// Broadcasts status 0 together with the deleted task's id.
			intent.putExtra("download_status", 0);
			intent.putExtra("pkg_id", downloadItem.getTaskId());
			intent.setAction("broadcast_action_download_status");
			context.sendBroadcast(intent);
			ToastUtil.show("删除成功!");
			// Removes the task by id, then passes the refreshed list back to the adapter and redraws it.
			downloads.remove(downloadItem.getTaskId());
			ShelfAdapter.this.setDownloads(newDownloads);
		}
	}


	@Override
	public void onStopDownload(int taskId) {
		System.out.println("onStopDown");
		if (downloadService != null && downloadService.service != null) {
			// Only runs once the service connection is bound; the task id is passed to the
			// service as its argument.
			downloadService.service.pauseTask(taskId);
		}
	}

	@Override
	public void onStartDownload(int taskId) {
		System.out.println("onStartDown");
		// If the service is not bound yet, the resume request is dropped.
		if (downloadService != null && downloadService.service != null) {
			downloadService.service.resumeTask(taskId);
		}
	}
}
