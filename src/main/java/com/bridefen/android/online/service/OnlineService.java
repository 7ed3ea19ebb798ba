/*
 * Binds clients to a single download console: every IOnlineService call on the binder is handed
 * straight to one OnlineDownloadConsole method, so all bound clients, reader and shelf alike,
 * share that console's tasks and state.
 */
package com.bridefen.android.online.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bridefen.android.online.download.NetCallBack;
import com.bridefen.android.online.models.Task;
import com.bridefen.android.online.models.Turn;

import java.util.List;

/**
 * The online reading service: the reader (OnLineControlUtil) and the shelf bind it and drive one
 * OnlineDownloadConsole, which fetches the books' layouts and resources page by page.
 */
public class OnlineService extends Service {
	/**
	 * One console per service instance, created with the service and shared by every client that
	 * binds.
	 */
	private final OnlineDownloadConsole console = new OnlineDownloadConsole();

	private final IOnlineService.OnlineServiceStub binder = new IOnlineService.OnlineServiceStub() {
		@Override
		public void startTask(OnlineCallBack callback, String rootDir, int pkgId, int contentId) {
			console.attach(callback, rootDir, pkgId, contentId);
		}

		@Override
		public String requestProgress(int pkgId, String xml) {
			// The answer is whatever string the console builds for that package and layout, passed
			// back unchanged.
			return console.queryItem(pkgId, xml);
		}

		@Override
		public void requestPage(Turn turn) {
			console.setTurn(turn);
		}

		@Override
		public void returnPage(Turn turn) {
			console.finishTurn(turn);
		}

		@Override
		public void stop(int id) {
			console.stop(id);
		}

		@Override
		public void deleteTask(int id) {
			console.removeItem(id);
		}

		@Override
		public void reset() {
			console.clear();
		}

		@Override
		public void closeReader(int pkgId) {
			console.unbind(pkgId);
		}

		@Override
		public void setNetCallBack(NetCallBack callBack) {
			console.setLogon(callBack);
		}

		@Override
		public void addTasks(List<Task> tasks) {
			console.setTasks(tasks);
		}

		@Override
		public void commit() {
			console.startNext();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets the same stub, so all clients talk to the same console.
		return binder;
	}
}
