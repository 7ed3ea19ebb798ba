/*
 * Keeps the in-memory map of download entries keyed by task ID and drives their requests through
 * the xUtils HTTP client. Adding or resuming a task builds a fresh DownloadCallback and stores the
 * returned cancelable on the entry; pausing and removing cancel it. Each change is written back
 * through TaskDao. When a request ends, the callbacks call resumeWaitingTasks so that WAITING
 * tasks get restarted.
 */
package com.bridefen.android.down;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.bridefen.android.ad.R;
import com.bridefen.android.common.FileUtils;
import com.bridefen.android.common.Logger;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.screen.phone.MyApplication;
import com.bridefen.android.screen.phone.AppStoragePaths;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadManager {
    private static final String TAG = "DownloadManger";
    private final int maxConcurrent = 2;
    /**
     * Every request is handed this executor through setExecutor, so all downloads share one pool
     * sized by maxConcurrent.
     */
    private final Executor executor = new PriorityExecutor(maxConcurrent, true);
    private volatile SparseArray<DownloadInfo> downloadInfos;
    private TaskDao taskDao;

    public DownloadManager(String packageName, Context context) {
        this.downloadInfos = new SparseArray<DownloadInfo>();

        // 实例化DAO用来操作数据库
        this.taskDao = new TaskDao(context);
    }

    /**
     * 添加一个下载任务
     *
     * @param task
     */
    public void addTask(TaskInfo task){
        Log.d(TAG, task.getName() + ": addTask... ");
        // A task ID already in the map is only logged, so one ID never gets two entries or two
        // requests from here.
        if(downloadInfos.get(task.getTaskId()) == null){
            DownloadInfo info = new DownloadInfo();
            info.setTask(task);
            // The cancelable is stored only after startDownload returns, so callbacks arriving
            // earlier see none and leave the task state alone.
            info.setCancelable(startDownload(task, info.getListener()));
            downloadInfos.append(task.getTaskId(), info);

            // 保存到数据库
            taskDao.saveBinding(task);
        } else {
            Log.d(TAG, task.getName() + ": Is Already downloading... ");
        }
    }

    /**
     * 暂停任务
     *
     * @param taskId
     */
    public void pauseTask(int taskId){
        DownloadInfo info = downloadInfos.get(taskId);
        // Finished tasks are not cancelled or marked, but their record is still saved below.
        if(info != null
                && DownloadState.fromValue(info.getTask().getState()) != DownloadState.FINISHED){
            Callback.Cancelable cancelable = info.getCancelable();
            // With no live request the task is marked STOPPED directly, so the saved state still
            // changes.
            if(cancelable != null && !cancelable.isCancelled()){
                cancelable.cancel();
            }else{
                info.getTask().setState(DownloadState.STOPPED);
            }
        }
        if(info != null){
            taskDao.saveTask(info.getTask());
        }
    }

    /**
     * 暂停所有任务
     */
    public void pauseAll(){
        for(int i = 0; i < downloadInfos.size(); i++){
            DownloadInfo info = downloadInfos.valueAt(i);
            if(info != null
                    && (info instanceof DownloadInfo)
                    && DownloadState.fromValue(info.getTask().getState()) != DownloadState.FINISHED){
                Callback.Cancelable cancelable = info.getCancelable();
                if(cancelable != null && !cancelable.isCancelled()){
                    cancelable.cancel();
                }else {
                    info.getTask().setState(DownloadState.STOPPED);
                }
            }
        }
        // All entries are saved in one call after the loop, finished ones included.
        taskDao.saveTasks(downloadInfos);
    }

    public void resumeTask(int taskId) {
        DownloadInfo info = downloadInfos.get(taskId);
        if (info != null) {
            if (info.getCancelable() == null) {
                info.setCancelable(startDownload(info.getTask(), info.getListener()));
            } else {
                // A still-running request is cancelled before a new one starts, so the old and new
                // request do not run side by side.
                if (!info.getCancelable().isCancelled()) {
                    info.getCancelable().cancel();
                }
                info.setCancelable(startDownload(info.getTask(), info.getListener()));
            }
            taskDao.saveTask(info.getTask());
        }

    }

    public void resumeAll(){

        for(int i = 0; i < downloadInfos.size(); i++){
            if(downloadInfos.valueAt(i) != null
                    && (downloadInfos.valueAt(i) instanceof DownloadInfo)){
                downloadInfos.valueAt(i).getCancelable();
            }
        }
        taskDao.saveTasks(downloadInfos);
    }

    public void removeTask(int taskId){
        DownloadInfo info = downloadInfos.get(taskId);
        if(info != null){
            Callback.Cancelable cancelable = info.getCancelable();
            if(cancelable != null && !cancelable.isCancelled()){
                cancelable.cancel();
            }
            downloadInfos.remove(taskId);

            taskDao.deleteTask(info.getTask());
        }
    }

    private Callback.Cancelable startDownload(TaskInfo task, DownloadListener listener){
        //保存路径
        File target = new File(AppStoragePaths.getShelfPath());
        if (!target.exists()) {
            target.mkdirs();
        }

        Logger.logDebug(TAG, "下载Url:" + task.getUrl());
        // Example: task ID 7 named report gives the shelf path + "7" + separator + "report.dmm";
        // the ID is appended straight to the shelf path.
        task.setFilePath(AppStoragePaths.getShelfPath() + task.getTaskId() + File.separator + task.getName() + ".dmm");
        Logger.logDebug(TAG, "下载保存地址:" + task.getFilePath());

        // The URL is the Http_Prefix string resource followed by the task's URL.
        RequestParams params = new RequestParams(
                MyApplication.instance.appContext.getString(R.string.Http_Prefix) + task.getUrl());

        HttpHeaders.logParams(params);
        params.setAutoResume(task.isAutoResume()); //设置是否在下载是自动断点续传
        params.setAutoRename(task.isAutoRename()); //设置是否根据头信息自动命名文件
        params.setSaveFilePath(task.getFilePath());
        params.setExecutor(executor);
        // 取消时立即停止
        params.setCancelFast(true);
        // Sent as POST; the returned cancelable is what addTask and resumeTask store on the entry.
        return x.http().post(params, new DownloadCallback(task,taskDao,
                listener, this, this.downloadInfos));
    }



    public void resumeWaitingTasks(){
        for(int i = 0; i < downloadInfos.size(); i++){
            if(downloadInfos.valueAt(i) != null
                    && downloadInfos.valueAt(i) instanceof DownloadInfo){
                TaskInfo task = downloadInfos.valueAt(i).getTask();
                // Each WAITING task goes through resumeTask, which cancels any live request and
                // starts a new one.
                if(DownloadState.fromValue(task.getState()) == DownloadState.WAITING){
                    resumeTask(task.getTaskId());
                }
            }
        }
    }

    public void setListener(int taskId, DownloadListener listener){
        DownloadInfo info = downloadInfos.get(taskId);
        if(info != null){
            info.setExternalListener(listener);
        }
    }

    public SparseArray<DownloadInfo> getDownloadInfos(){
        return this.downloadInfos;
    }

    public List<TaskInfo> getTasks(){
      // Reads finished tasks from the DAO rather than from the in-memory map.
      return taskDao.findFinished();
    }

    public void loadTasks(){
        // Loads only into an empty map, so entries already in memory are never replaced. Loaded
        // entries have no request until resumeTask starts one.
        if(this.downloadInfos == null || downloadInfos.size() <= 0){
            List<TaskInfo> list = taskDao.findAll();
            if(list != null && list.size() > 0){
                for (int i = 0; i < list.size(); i++){
                    DownloadInfo info = new DownloadInfo();
                    info.setTask(list.get(i));
                    downloadInfos.append(list.get(i).getTaskId(), info);
                }
            }
        }
    }

    /**
     * 删除任务
     * @param taskInfo
     */
    public void deleteTask(Context context, TaskInfo taskInfo){
        // Either branch drops the entry, its record and the task's folder under the shelf path. A
        // task that is neither extracted nor saved is left untouched.
        if (TaskDao.isExtracted(context,taskInfo.getTaskId())) {
            taskDao.deleteTask(taskInfo);
            removeTask(taskInfo.getTaskId());
            FileUtils.deleteRecursive(new File(AppStoragePaths.getShelfPath() + taskInfo.getTaskId()));
        }else if (TaskDao.isSaved(context, taskInfo.getTaskId())) {
            removeTask(taskInfo.getTaskId());
            taskDao.deleteTask(taskInfo);
            FileUtils.deleteRecursive(new File(AppStoragePaths.getShelfPath() + taskInfo.getTaskId()));
        }
    }

}
