/*
 * Defines a Binder IPC interface with three calls that each return an int, along with the
 * service-side stub and the client-side proxy. A client passes an IBinder to asInterface and gets
 * either the in-process implementation or an AdServiceProxy. The proxy writes the interface token
 * and the arguments into a Parcel in a fixed order and sends them with a numeric transaction code.
 * onTransact then checks the token, reads the arguments in the same order, calls the abstract
 * method, and writes a no-exception marker followed by the result. Client and service must agree
 * on argument order, transaction codes and the descriptor.
 */
package com.bridefen.android.ad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdService extends IInterface {

	int saveAd(String channelId, String userId, String data,
			long dataGenerateTime, long dateIn, String signature,
			String otherData) throws RemoteException;

	int saveAdWithFlag(String channelId, String userId, String data,
			long dataGenerateTime, long dateIn, int flag, String signature,
			String otherData) throws RemoteException;

	int setEnabled(String name, boolean enabled) throws RemoteException;

	abstract class AdServiceStub extends Binder implements IAdService {
		/**
		 * Written as the interface token by the proxy and checked by enforceInterface, so it must
		 * be identical in client and service.
		 */
		private static final String DESCRIPTOR = "com.bridefen.android.ad.IAdService";
		/**
		 * Codes pick the method in onTransact; 1 is Binder's FIRST_CALL_TRANSACTION, and changing
		 * a code on only one side sends calls to the wrong method.
		 */
		static final int TRANSACTION_saveAd = 1;
		static final int TRANSACTION_saveAdWithFlag = 2;
		static final int TRANSACTION_setEnabled = 3;

		public AdServiceStub() {
			// Registers this object as the local interface, so queryLocalInterface finds it when
			// caller and service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		@SuppressWarnings("unused")
		public static IAdService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}

			// In the same process the implementation is returned directly and no parceling
			// happens; otherwise a proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IAdService) {
				return (IAdService) iin;
			}
			return new AdServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

			switch (code) {
			// Answers Binder's descriptor query with the interface name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
				
			case TRANSACTION_saveAd: {
				// Rejects the parcel if its interface token does not match DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String channelId = data.readString();
				String userId = data.readString();
				String adData = data.readString();
				long dataGenerateTime = data.readLong();
				long dateIn = data.readLong();
				String signature = data.readString();
				String otherData = data.readString();
				int result = this.saveAd(channelId, userId, adData, dataGenerateTime, dateIn, signature, otherData);
				// The no-exception marker must come before the result, matching readException then
				// readInt in the proxy.
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			case TRANSACTION_saveAdWithFlag: {
				data.enforceInterface(DESCRIPTOR);
				String channelId = data.readString();
				String userId = data.readString();
				String adData = data.readString();
				long dataGenerateTime = data.readLong();
				long dateIn = data.readLong();
				int flag = data.readInt();
				String signature = data.readString();
				String otherData = data.readString();
				int result = this.saveAdWithFlag(channelId, userId, adData, dataGenerateTime, dateIn, flag, signature, otherData);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			case TRANSACTION_setEnabled: {
				data.enforceInterface(DESCRIPTOR);
				String name = data.readString();
				// Booleans travel as ints: any nonzero value is true, and the proxy sends 1 or 0.
				boolean enabled = data.readInt() != 0;
				int result = this.setEnabled(name, enabled);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}

			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class AdServiceProxy implements IAdService {
			private IBinder remote;

			AdServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int saveAd(String channelId, String userId, String data, long dataGenerateTime, long dateIn, String signature, String otherData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(channelId);
					_data.writeString(userId);
					_data.writeString(data);
					_data.writeLong(dataGenerateTime);
					_data.writeLong(dateIn);
					_data.writeString(signature);
					_data.writeString(otherData);
					// Flags 0 make this a synchronous call that blocks until the service replies.
					remote.transact(AdServiceStub.TRANSACTION_saveAd, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					// Both parcels are recycled even when the transaction or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int saveAdWithFlag(String channelId, String userId, String data, long dataGenerateTime, long dateIn, int flag, String signature, String otherData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(channelId);
					_data.writeString(userId);
					_data.writeString(data);
					_data.writeLong(dataGenerateTime);
					_data.writeLong(dateIn);
					// flag sits between dateIn and signature, the same position onTransact reads
					// it from.
					_data.writeInt(flag);
					_data.writeString(signature);
					_data.writeString(otherData);
					remote.transact(AdServiceStub.TRANSACTION_saveAdWithFlag, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setEnabled(String name, boolean enabled) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					_data.writeInt(enabled ? 1 : 0);
					remote.transact(AdServiceStub.TRANSACTION_setEnabled, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

}
