/*
 * Hand-written Binder interface for asking a possibly remote object for a code and for the message
 * of a code. asInterface returns the local object when the binder lives in this process, and
 * otherwise wraps the binder in a proxy. The proxy writes the interface token and arguments into a
 * parcel and transacts. The stub's onTransact checks the token, calls the real method and writes
 * the reply. Both sides must use the same descriptor and transaction numbers.
 */
package com.bridefen.android.online.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * @category 异步回调COde，Message接口
 *
 */
public interface NetCallBack extends IInterface {

	int getCode() throws RemoteException;

	String getMessageByCode(int code) throws RemoteException;

	public static abstract class NetCallBackStub extends Binder implements
			NetCallBack {
		/**
		 * Must match on both sides of the binder.
		 */
		private static final String DESCRIPTOR = "com.bridefen.android.online.net.AIDL_OnlineNetCallBack";
		/**
		 * These are the numbers the proxy sends and onTransact switches on, so the two must stay
		 * in step.
		 */
		static final int TRANSACTION_getCode = 1;
		static final int TRANSACTION_getMessageByCode = 2;

		/**
		 * Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
		 * in-process callers.
		 */
		public NetCallBackStub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static NetCallBack asInterface(IBinder binder) {
			if (binder == null)
				return null;

			IInterface localInterface = binder
					.queryLocalInterface(DESCRIPTOR);
			if ((localInterface != null)
					&& ((localInterface instanceof NetCallBack)))
				return (NetCallBack) localInterface;
			return new NetCallBackStub.NetCallBackProxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Unknown codes go to Binder's own handling, and its result is returned.
		 */
		public boolean onTransact(int code, Parcel data,
				Parcel reply, int flags) throws RemoteException {
			boolean handled = true;
			switch (code) {
			case TRANSACTION_getCode: {
				data
						.enforceInterface(DESCRIPTOR);
				int result = getCode();
				reply.writeNoException();
				reply.writeInt(result);
				break;
			}
			case TRANSACTION_getMessageByCode: {
				data
						.enforceInterface(DESCRIPTOR);
				String result = getMessageByCode(data.readInt());
				reply.writeNoException();
				reply.writeString(result);
				break;
			}
			// Answers the framework's descriptor query with this interface's name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				break;
			default:
				handled = super.onTransact(code, data, reply,
						flags);
				break;
			}
			return handled;
		}

		private static class NetCallBackProxy implements NetCallBack {
			private IBinder remote;

			NetCallBackProxy(IBinder binder) {
				this.remote = binder;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public int getCode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(NetCallBackStub.TRANSACTION_getCode, data, reply, 0);
					// Rethrows any exception the remote side wrote, before the value is read; this
					// pairs with writeNoException on the stub side.
					reply.readException();
					return reply.readInt();
				} finally {
					// The parcels are recycled in finally, so a failing transact does not leak
					// them.
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public String getMessageByCode(int code)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(code);
					this.remote.transact(NetCallBackStub.TRANSACTION_getMessageByCode, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
