/*
 * Stores and reads download TaskInfo rows in the task_info table, matched by task_id. Instance
 * methods reuse the DbManager fetched in the constructor, while static methods fetch one each time
 * with the same DatabaseConfig, so both reach the same database. Each method that queries or
 * writes catches DbException and prints it, so errors show up as null, false, -1 or an unchanged
 * table rather than exceptions. saveTasks gathers tasks from DownloadInfo entries and copies each
 * one's stored extract flag onto it before saving.
 */
package com.bridefen.android.down.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridefen.android.common.Logger;
import com.bridefen.android.down.DownloadInfo;
import com.bridefen.android.down.DownloadState;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.screen.phone.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Description: Class that manage the task‘s database(task_info)
 */

public class TaskDao {
    /**
     * Fetched once in the constructor and reused by every instance method.
     */
    private DbManager db;

    public TaskDao(Context context) {
        db = x.getDb(DatabaseConfig.getDaoConfig());
    }

    public void saveBinding(TaskInfo task) {
        try {
            db.saveBindingId(task);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * saveOrUpdate inserts the task or overwrites the row for the same entity id, so calling it
     * after each change is enough to persist it.
     */
    public void saveTask(TaskInfo task){
        try {
            db.saveOrUpdate(task);
            Logger.logDebug("DownloadOperation", "task 保存 " + task.getName());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null array is ignored; null values and values whose task is null are skipped, and the rest
     * go to the database in a single saveOrUpdate call.
     */
    public void saveTasks(SparseArray<DownloadInfo> downloadInfos) {
        if (downloadInfos != null) {
            List<TaskInfo> tasks = new ArrayList<>();
            for (int i = 0, length = downloadInfos.size(); i < length; i++) {
                if (downloadInfos.valueAt(i) != null ) {
                    if (downloadInfos.valueAt(i) instanceof DownloadInfo) {
                        TaskInfo task = downloadInfos.valueAt(i).getTask();
                        if (task != null) {
                            // Extract comes from the stored row, not the in-memory task, so a flag
                            // set by updateExtract survives this bulk save; a task with no row yet
                            // gets false.
                            task.setExtract(isExtracted(MyApplication.instance, task.getTaskId()));
                            tasks.add(task);
                        }
                    }
                }
            }
            try {
                // An empty list makes no database call.
                if (tasks.size() > 0)
                    db.saveOrUpdate(tasks);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every row with this task's task_id; a null task throws NullPointerException, which
     * the DbException catch does not handle.
     */
    public void deleteTask(TaskInfo task) {
        try {
            db.delete(TaskInfo.class, WhereBuilder.b("task_id", "=", task.getTaskId()));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public List<TaskInfo> findAll() {
        List<TaskInfo> tasks = null;
        try {
            tasks = db.selector(TaskInfo.class).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Keeps rows whose state is not FINISHED; returns null when no rows come back or the query
     * fails, otherwise a list that may be empty.
     */
    public List<TaskInfo> findUnfinished() {
        List<TaskInfo> tasks = null, newTasks = null;
        try {
            tasks = db.selector(TaskInfo.class).findAll();
            if (tasks != null && tasks.size() > 0) {
                newTasks = new ArrayList<>();
                for (int i = 0, length = tasks.size(); i < length; i++) {
                    TaskInfo task = tasks.get(i);
                    DownloadState state = DownloadState.fromValue(task.getState());
                    if (state != DownloadState.FINISHED) {
                        newTasks.add(task);
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return newTasks;
    }
    
    /**
     * @return 已完成列表
     */
    public List<TaskInfo> findFinished() {
    	// Same scan as findUnfinished with the filter reversed, logging each finished task; null
    	// when no rows come back.
    	List<TaskInfo> tasks = null, newTasks = null;
    	try {
    		tasks = db.selector(TaskInfo.class).findAll();
    		if (tasks != null && tasks.size() > 0) {
    		    newTasks = new ArrayList<>();
    			for (int i = 0, length = tasks.size(); i < length; i++) {
    				TaskInfo task = tasks.get(i);
    				DownloadState state = DownloadState.fromValue(task.getState());
    				if (state == DownloadState.FINISHED) {
    					newTasks.add(task);
    					Logger.logDebug("DownloadOperation", "task.getType() = " + task.getType() + "type.getName() = " + task.getName() + "task.getFilePath = " + task.getFilePath());
    				}
    			}
    		}
    	} catch (DbException e) {
    		e.printStackTrace();
    	}
    	return newTasks;
    }

    /**
     * Static copy of findFinished that opens its own DbManager, for callers without a TaskDao
     * instance.
     */
    public static List<TaskInfo> findFinishedFromDb() {
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        List<TaskInfo> tasks = null, newTasks = null;
        try {
            tasks = db.selector(TaskInfo.class).findAll();
            if (tasks != null && tasks.size() > 0) {
                newTasks = new ArrayList<>();
                for (int i = 0, length = tasks.size(); i < length; i++) {
                    TaskInfo task = tasks.get(i);
                    DownloadState state = DownloadState.fromValue(task.getState());
                    if (state == DownloadState.FINISHED) {
                        newTasks.add(task);
                        Logger.logDebug("DownloadOperation", "task.getType() = " + task.getType() + "type.getName() = " + task.getName() + "task.getFilePath = " + task.getFilePath());
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return newTasks;
    }

    public static boolean hasTask(Context context, int id) {
        boolean value = false;
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            TaskInfo info = db.selector(TaskInfo.class).where("task_id", "=", id).findFirst();
            if (info != null)
                value = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the stored state, or -1 when no row matches or the query fails, so -1 means unknown
     * rather than a state.
     */
    public static int getStatus(Context context, int id) {
        int value = -1;
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            TaskInfo info = db.selector(TaskInfo.class).where("task_id", "=", id).findFirst();
            if (info != null)
                value = info.getState();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Compares the raw state with 2 instead of going through DownloadState; rows copied by the
     * version 4 upgrade carry state 2, so they count as finished here.
     */
    public static boolean isFinished(Context context, int id) {
        boolean value = false;
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            TaskInfo info = db.selector(TaskInfo.class).where("task_id", "=", id).findFirst();
            if (info != null && info.getState() == 2)
                value = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gives the same answer as hasTask.
     */
    public static boolean isSaved(Context context, int id) {
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            TaskInfo info = db.selector(TaskInfo.class).where("task_id", "=", id).findFirst();
            if (info != null)
                return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static TaskInfo getTask(Context context, int id) {
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            TaskInfo info = db.selector(TaskInfo.class).where("task_id", "=", id).findFirst();
            if (info != null)
                return info;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The update touches only the extract column, by task_id. The re-read is only for the log and
     * replaces the local reference, not the caller's object. If the row is missing, findFirst
     * returns null and nothing is logged.
     */
    public static void updateExtract(Context context, TaskInfo task, boolean extract) {
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            // Only the database row changes; the passed task keeps its old extract value in
            // memory.
            db.update(TaskInfo.class, WhereBuilder.b("task_id", "=", task.getTaskId()), new KeyValue("extract", extract));
            task = db.selector(TaskInfo.class).where("task_id", "=", task.getTaskId()).findFirst();
            if (task != null)
                Logger.logDebug("DownloadOperation", "解压完成更改状态：" + task.isExtract());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * False both when the row says not extracted and when no row exists or the query fails;
     * saveTasks relies on this to carry the flag over.
     */
    public static boolean isExtracted(Context context, int id) {
        boolean ifExtract = false;
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            TaskInfo info = db.selector(TaskInfo.class).where("task_id", "=", id).findFirst();
            if (info != null)
                ifExtract = info.isExtract();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ifExtract;
    }

    /**
     * Same delete as deleteTask but by id, so it needs no TaskInfo object.
     */
    public static void deleteTaskById(Context context, int id) {
        DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
        try {
            db.delete(TaskInfo.class, WhereBuilder.b("task_id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
