/*
 * Defines the progress callbacks the online service sends to a reader, with a Binder stub the
 * reader extends; the stub registers itself under its descriptor so that asInterface can hand back
 * the same local object.
 */
package com.bridefen.android.online.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.bridefen.android.online.models.Turn;

/**
 * 在线阅读下载进度回调（阅读端实现，服务端调用）。
 * The service runs in the app's own process, so the binder is always the local object.
 */
public interface OnlineCallBack extends IInterface {

	void onStart() throws RemoteException;

	void onFinish() throws RemoteException;

	void onCancel() throws RemoteException;

	void onPageLoaded(Turn turn) throws RemoteException;

	void onError(int code, String xml) throws RemoteException;

	void onClose() throws RemoteException;

	void onProgress(int total, int pageId) throws RemoteException;

	public static abstract class OnlineCallBackStub extends Binder implements OnlineCallBack {
		private static final String DESCRIPTOR = "com.bridefen.android.online.service.OnlineCallBack";

		public OnlineCallBackStub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, and otherwise whatever local interface the binder holds
		 * under this descriptor, cast directly with no remote proxy.
		 */
		public static OnlineCallBack asInterface(IBinder binder) {
			if (binder == null)
				return null;
			return (OnlineCallBack) binder.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
