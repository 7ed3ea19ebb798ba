/*
 * Runs as a bound, sticky Android service that owns one DownloadManager and exposes it to clients
 * in the same process through LocalBinder. Most public methods delegate straight to the manager;
 * pause and resume also send a status broadcast with the task ID. On destroy, every unfinished
 * download is paused and saved.
 */
package com.bridefen.android.down;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.screen.phone.MyApplication;

import java.util.List;

public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    public static final String TASK_INFO = "task_info";
    private DownloadManager downloadManager;
    private LocalBinder binder;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance, so every bound client shares one download map.
        downloadManager = new DownloadManager(getPackageName(), getApplicationContext());
        binder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        Log.d(TAG, "onBind...");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pausing first saves each entry's state before the service goes away; the finished-task
        // lookup after it only feeds the log.
        downloadManager.pauseAll();
        List<TaskInfo> list = TaskDao.findFinishedFromDb();
        if(list != null){
            Log.d(TAG, "onDestroy... 数据库size：" + list.size());
        }else{
            Log.d(TAG, "onDestroy...");
        }
    }

    public void reloadTasks(){
        downloadManager.loadTasks();
    }

    public SparseArray<DownloadInfo> getDownloadInfos() {
        return downloadManager.getDownloadInfos();
    }

    public List<TaskInfo> getDownloadTasks() {
        return downloadManager.getTasks();
    }

    public void addTask(TaskInfo info) {
        downloadManager.addTask(info);
    }

    public void pauseTask(int taskId) {
        downloadManager.pauseTask(taskId);
        Intent broadcastIntent = new Intent();
        // Sent after the manager call returns: status 4 for pause, 2 for resume, with the ID under
        // pkg_id, on the same action DownloadCallback uses for status 1.
        broadcastIntent.putExtra("download_status", 4);
        broadcastIntent.putExtra("pkg_id", taskId);
        broadcastIntent.setAction("broadcast_action_download_status");
        MyApplication.instance.appContext.sendBroadcast(broadcastIntent);
    }

    public void resumeTask(int taskId) {
        downloadManager.resumeTask(taskId);
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("download_status", 2);
        broadcastIntent.putExtra("pkg_id", taskId);
        broadcastIntent.setAction("broadcast_action_download_status");
        MyApplication.instance.appContext.sendBroadcast(broadcastIntent);
    }

    public void removeTask(int taskId) {
        downloadManager.removeTask(taskId);
    }

    public void setListener(int taskId, DownloadListener listener) {
        downloadManager.setListener(taskId, listener);
    }

    public void deleteTask(Context cntext, TaskInfo taskInfo) {
        downloadManager.deleteTask(cntext, taskInfo);
    }

    public class LocalBinder extends Binder{
        public DownloadService getService() {
            // Returns the outer service itself, which only works for clients bound in the same
            // process.
            return DownloadService.this;
        }
    }

}
