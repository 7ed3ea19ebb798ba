/*
 * Opens the Reader activity for books stored under the shelf path, turns downloaded .dmm archives
 * into readable folders, and deletes stored books. A local read goes through UnpackTask, which
 * extracts a task's archive on a background thread and then calls openLocalReader.
 * openOnlineReader first registers the package with the online service. Both launches require
 * content.opf in the book's folder and pass the same bundle keys, differing in folder name and the
 * online flag.
 */
package com.bridefen.android.screen.download;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.bridefen.android.SessionManager;
import com.bridefen.android.cache.CacheBook;
import com.bridefen.android.common.FileUtils;
import com.bridefen.android.common.Logger;
import com.bridefen.android.down.DownloadState;
import com.bridefen.android.down.database.TaskDao;
import com.bridefen.android.down.task.TaskInfo;
import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.online.models.Task;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.screen.phone.MyApplication;
import com.bridefen.android.screen.phone.AppStoragePaths;
import com.bridefen.android.util.ZipUtil;
import com.bridefen.android.widget.WaitingDialog;
import com.bridefen.share.ShareConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderHelper {
	private static void openLocalReader(
			final Activity activity, 
			String contentId,
			final String name,String key) {
		// name is the folder under the shelf path; UnpackTask passes the task id, which matches
		// its extraction directory. Without content.opf no reader starts and a toast is shown
		// instead.
		File opf = new File(AppStoragePaths.getShelfPath() + name + "/content.opf");
		// 文件存在
		if (opf.exists()) {
			// Joins share types with commas and drops the last one, e.g. [a, b] gives "a,b," and
			// then "a,b"; an empty list gives an empty string.
			int listSize = ShareConfig.shareTypes.size();  
			StringBuffer shareTypes = new StringBuffer();  
			for (int i = 0; i < listSize; i++) {  
				shareTypes.append(ShareConfig.shareTypes.get(i) + ",");  
			}  
			int offset = shareTypes.length();  
			if (offset > 0) {  
				shareTypes.deleteCharAt(offset - 1);  
			}  
			Intent intent = new Intent(activity, Reader.class);
			Bundle bundle = new Bundle();
			bundle.putString("NAME", name);
			bundle.putString("key", key);
			bundle.putString("FROM", null);
			bundle.putString("CONTENTID", contentId);
			// online false marks a locally extracted book. The uid is added only when a signed-in
			// user has a non-empty uid.
			bundle.putBoolean("online", false);
			bundle.putInt("next", 0);
			bundle.putString("rootPath", AppStoragePaths.getRootPath());
			bundle.putString("shareTypes", shareTypes.toString());
			if(SessionManager.getInstance().currentUser != null && !TextUtils.isEmpty(SessionManager.getInstance().currentUser.getUid())){
				bundle.putString("uid", SessionManager.getInstance().currentUser.getUid());
			}
			intent.putExtras(bundle); 
            // Both reader launches use request code 0.
            activity.startActivityForResult(intent, 0);
		} else {
			Toast.makeText(activity, "\u672a\u627e\u5230\u6742\u5fd7\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
		}
	}
	public static void openOnlineReader(
			final CacheBook book, 
			final Activity activity,
			String back) {
		// The folder is named by package id, and the package id is also passed as NAME.
		File opf = new File(AppStoragePaths.getShelfPath() + book.getPkgId() + "/content.opf");
		// 文件存在
		if (opf.exists()) {
			// The package is registered with the online service before the reader starts.
			registerReadTask(book);
			int listSize = ShareConfig.shareTypes.size();  
			StringBuffer shareTypes = new StringBuffer();  
			for (int i = 0; i < listSize; i++) {  
				shareTypes.append(ShareConfig.shareTypes.get(i) + ",");  
			}  
			int offset = shareTypes.length();  
			if (offset > 0) {  
				shareTypes.deleteCharAt(offset - 1);  
			}  
			Intent intent = new Intent(activity, Reader.class);
			Bundle bundle = new Bundle();
			bundle.putString("NAME", book.getPkgId()+"");
			bundle.putString("key", book.getKey());
			bundle.putString("FROM", null);
			bundle.putString("CONTENTID", book.getContentId()+"");
			bundle.putBoolean("online", true);
			bundle.putInt("next", 0);
			bundle.putString("rootPath", AppStoragePaths.getRootPath());
			bundle.putString("shareTypes", shareTypes.toString());
			
			if(SessionManager.getInstance().currentUser != null && !TextUtils.isEmpty(SessionManager.getInstance().currentUser.getUid())){
				bundle.putString("uid", SessionManager.getInstance().currentUser.getUid());
			}
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 0);
		} else {
			Toast.makeText(activity, "\u8bf7\u91cd\u65b0\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a one-task list whose id and task id are both the package id and whose path is the
	 * shelf path. commit runs whenever the online service is present, even for a null book, and a
	 * RemoteException is only printed.
	 */
	public static void registerReadTask(final CacheBook book){
		try{
			if(book != null){
				List<Task> taskList = new ArrayList<Task>();
				Task task = new Task();
				task.setId(book.getPkgId());
				task.setTaskId(book.getPkgId());
				task.setPath(AppStoragePaths.getShelfPath());
				taskList.add(task);
				if(MyApplication.instance.onlineService!= null){
					MyApplication.instance.onlineService.addTasks(taskList);
				}
			}
			if(MyApplication.instance.onlineService!= null){
				MyApplication.instance.onlineService.commit();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void startUnpack(Activity activity, TaskInfo task) {
		new UnpackTask(activity, task).execute();
	}

	/**
	 * The dialog is shown in onPreExecute, unpack runs in the background, and onUnpackResult runs
	 * back on the UI thread. A result of 1 means readable and 0 means failed.
	 */
	private static class UnpackTask extends AsyncTask<String, Void, Integer> {
		Activity context;
		WaitingDialog progressDialog;
		TaskInfo item;
	
		public UnpackTask(Activity context, TaskInfo item) {
			this.context = context;
			this.item = item;
		}
	
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new WaitingDialog(context, "\u6b63\u5728\u521d\u59cb\u5316...");
			}
			// The waiting dialog cannot be closed with the back key while extracting.
			progressDialog.setBackKeyCancelable(false);
			progressDialog.show();
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			return unpack(params);
		}
	
		@Override
		protected void onPostExecute(Integer result) {
			onUnpackResult(result);
		}
	
		protected Integer unpack(String... params) {
			Integer result = 0;
			// An already extracted task returns 1 without touching any files.
			if (TaskDao.isExtracted(context, item.getTaskId())) {
				return 1;
			} else {
				try {
					// The archive is expected at shelf/taskId/name.dmm and is extracted into
					// shelf/taskId, the folder openLocalReader checks. A missing archive returns
					// 0.
					File file = new File(AppStoragePaths.getShelfPath() + item.getTaskId() + File.separator + item.getName() + ".dmm");
					if (!file.exists()) {
						return 0;
					}
					ZipUtil util = new ZipUtil();
					util.extractZip(file, new File(AppStoragePaths.getShelfPath() + item.getTaskId() + ""));
					// The archive is deleted and the extracted, finished state saved only after
					// extraction succeeds; any exception yields 0.
					FileUtils.deleteRecursive(file);
					item.setExtract(true);
					item.setState(DownloadState.FINISHED);
					TaskDao.updateExtract(context, item, true);
					result = 1;
				} catch (Exception e) {
					Logger.logError("ReaderHelp", e.getMessage());
					result = 0;
				}
			}
			return result;
		}
	
		protected void onUnpackResult(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == 1) {
				ReaderHelper.openLocalReader(context,item.getContentId(), item.getTaskId()+"",item.getKey());
			} else if(result == 0) {
				// On 0 the task's folder and its database row are both deleted, so the book has to
				// be downloaded again.
				FileUtils.deleteDirectory(AppStoragePaths.getShelfPath() + item.getTaskId()+ File.separator);
				TaskDao.deleteTaskById(context, item.getTaskId());
			}
		}
	
	}
	public static void deleteBook(final int bookId){
		// The work runs on a new thread: the book leaves BookCache, then its folder under the
		// reader's shelfDir is removed by two helpers and finally by File.delete if it still
		// exists.
		new Thread(new Runnable(){
			@Override
			public void run() {
				BookCache.remove(bookId);
				FileUtils.deleteDirectory(com.bridefen.android.reader.storage.StoragePaths.shelfDir+bookId);
				FileUtils.deleteRecursive(new File(com.bridefen.android.reader.storage.StoragePaths.shelfDir+bookId));
				File f = new File(com.bridefen.android.reader.storage.StoragePaths.shelfDir+bookId);
				if(f.exists()){
					f.delete();
				}
			}
		}).start();
	}
}
