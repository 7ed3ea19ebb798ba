/*
 * Receives the HTTP library's callbacks for one download and turns each into a task state change,
 * a database save and a listener call. Events reach the DownloadListener before the save, so the
 * record keeps what the listener wrote onto the task. Finishing, failing and cancelling run under
 * a lock shared by all instances, and then ask DownloadManager to restart WAITING tasks.
 */
package com.bridefen.android.down;

import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

import com.bridefen.android.common.Logger;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.screen.phone.MyApplication;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

public class DownloadCallback implements Callback.ProgressCallback<File>, Callback.CommonCallback<File>, Callback.Cancelable {

    private DownloadListener listener;
    private DownloadManager downloadManager;
    private TaskDao taskDao;
    private TaskInfo task;

    private boolean cancelled = false;

    public DownloadCallback(TaskInfo task, TaskDao dao, DownloadListener listener, DownloadManager m, SparseArray<DownloadInfo> downloadInfos) {
        this.task = task;
        this.taskDao = dao;
        this.listener = listener;
        this.downloadManager = m;
    }

    @Override
    public void onStarted() {
        listener.onStart();
        // Saved after the listener, which marks the task WAITING once a cancelable is set.
        taskDao.saveTask(task);
    }

    @Override
    public void onWaiting() {
        task.setState(DownloadState.WAITING);
        taskDao.saveTask(task);
        listener.onStart();
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        listener.onLoading(total, current, isDownloading);
        // Persists the progress and length that the listener just copied onto the task, once per
        // progress tick.
        taskDao.saveTask(task);
    }

    @Override
    public void onSuccess(File result) {
        Toast.makeText(MyApplication.instance.appContext, task.getName() + "下载完成", Toast.LENGTH_SHORT).show();
        // A class-wide lock, so the end handling of all concurrent downloads runs one at a time.
        synchronized (DownloadCallback.class) {
            task.setState(DownloadState.FINISHED);
            taskDao.saveTask(task);
            listener.onSuccess2(result);
            downloadManager.resumeWaitingTasks();
            Logger.logDebug("DownLoadRequestCallBack", "下载完成 状态：" + task.getState());

            //发送广播
            Intent broadcastIntent = new Intent();
            // Status 1 with the task ID under pkg_id; DownloadService sends 2 and 4 on the same
            // action.
            broadcastIntent.putExtra("download_status", 1);
            broadcastIntent.putExtra("pkg_id", task.getTaskId());
            broadcastIntent.setAction("broadcast_action_download_status");
            MyApplication.instance.appContext.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            if(ex instanceof HttpException){
                listener.onFailure(task.getName() + "下载失败" + ((HttpException) ex).getCode());
            }else{
                listener.onFailure(task.getName() + "下载失败");
            }
            Logger.logError("DownLoadRequestCallBack", "下载错误：" + task.getName() + "-" + task.getId(), ex);
            // Overrides the STOPPED that the listener's onFailure just set, so ERROR is what gets
            // saved.
            task.setState(DownloadState.ERROR);
            taskDao.saveTask(task);
            downloadManager.resumeWaitingTasks();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (DownloadCallback.class) {
            task.setState(DownloadState.STOPPED);
            // cancel() then saves STOPPED and resumes waiting tasks.
            cancel();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        listener.onCancelled2();
        taskDao.saveTask(task);
        downloadManager.resumeWaitingTasks();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onFinished() {
        // Resets the flag when each request ends, so isCancelled is true only between cancel and
        // that end.
        cancelled = false;
    }


}
