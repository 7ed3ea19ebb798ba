package com.bridefen.android.online.service;

import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bridefen.android.online.download.NetCallBack;
import com.bridefen.android.online.models.Task;
import com.bridefen.android.online.models.Turn;

/**
 * 在线阅读服务接口：阅读端请求页面，书架端登记下载任务。
 * The service runs in the app's own process, so the binder is always the local object.
 */
public interface IOnlineService extends IInterface {

	void startTask(OnlineCallBack callback, String rootDir, int pkgId, int contentId) throws RemoteException;

	/** "xml;percent" of the page whose layout is xml */
	String requestProgress(int pkgId, String xml) throws RemoteException;

	void requestPage(Turn turn) throws RemoteException;

	void returnPage(Turn turn) throws RemoteException;

	void stop(int id) throws RemoteException;

	void deleteTask(int id) throws RemoteException;

	void reset() throws RemoteException;

	/** the reader of this package has closed */
	void closeReader(int pkgId) throws RemoteException;

	void setNetCallBack(NetCallBack callBack) throws RemoteException;

	void addTasks(List<Task> tasks) throws RemoteException;

	void commit() throws RemoteException;

	/**
	 * The service's binder. The constructor attaches this object under DESCRIPTOR, so asInterface
	 * in the same process gets it back unchanged.
	 */
	public static abstract class OnlineServiceStub extends Binder implements IOnlineService {
		/**
		 * Must stay identical for attachInterface and queryLocalInterface, or asInterface returns
		 * null.
		 */
		private static final String DESCRIPTOR = "com.bridefen.android.online.service.IOnlineService";

		public OnlineServiceStub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOnlineService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			// No proxy is built, so a binder from another process yields null here instead of a
			// usable interface.
			return (IOnlineService) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
