/*
 * Carries player events (a new URI, completion, an error, a state change) across a Binder, from a
 * client holding a Proxy to the object that extends Stub. For each call, the Proxy writes the
 * interface token and then the arguments in declared order into a Parcel, and transacts
 * synchronously. Stub.onTransact checks the token, reads the arguments in the same order, calls
 * the abstract method and writes a no-exception reply, which the Proxy's readException then
 * consumes. asInterface chooses between the two: the local object itself when it lives in the same
 * process, otherwise a Proxy. Both sides must agree on the descriptor, the transaction codes and
 * the argument order of each call.
 */
package com.draratro.huey.dlna.dmr.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in the form the AIDL compiler gives: Stub receives the calls in the service,
 * Proxy sends them from a client that bound it.
 */
public interface IDmrPlayerCallback extends IInterface {

	void onChange(int instanceID, String uri) throws RemoteException;

	void onCompletion(int instanceID, String uri) throws RemoteException;

	void onError(int instanceID, int errorcode, String message) throws RemoteException;

	void onState(int instanceID, int state) throws RemoteException;

	public static abstract class Stub extends Binder implements IDmrPlayerCallback {
		/**
		 * Written by every Proxy call as the interface token and checked by enforceInterface in
		 * onTransact; a mismatch throws SecurityException instead of dispatching the call.
		 */
		private static final String DESCRIPTOR = "com.draratro.huey.dlna.dmr.player.IDmrPlayerCallback";
		/**
		 * The codes count up from FIRST_CALL_TRANSACTION in declaration order (onChange +0 through
		 * onState +3), and the sender and receiver must use the same numbers.
		 */
		static final int TRANSACTION_onChange = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onCompletion = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onState = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			// Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
			// this object in its own process, so local calls skip parceling.
			attachInterface(this, DESCRIPTOR);
		}

		public static IDmrPlayerCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Returns non-null only when obj is a Binder in this process that attached this
			// descriptor; the cast then hands back the Stub itself.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDmrPlayerCallback) {
				return (IDmrPlayerCallback) iin;
			}
			// A binder from another process gets a new Proxy on each call, so every method call on
			// the result becomes a transaction.
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without checking a token or calling any
			// callback.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onChange: {
				// Throws if the caller wrote a different token, before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				onChange(_arg0, _arg1);
				// Written only after the callback returns, so the Proxy's readException returns
				// normally only once the implementation has run.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCompletion: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				onCompletion(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				onError(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onState: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				onState(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes outside the four calls fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDmrPlayerCallback {
			/**
			 * The remote binder that every call is sent through; asBinder returns it rather than
			 * the Proxy.
			 */
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onChange(int instanceID, String uri) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(instanceID);
					_data.writeString(uri);
					// Flag 0 makes the call synchronous: this thread blocks until onTransact on
					// the other side has returned and filled _reply.
					mRemote.transact(TRANSACTION_onChange, _data, _reply, 0);
					// Rethrows an exception the receiving side recorded in the reply; after
					// writeNoException it returns normally.
					_reply.readException();
				} finally {
					// Runs also when transact or readException throws, so both pooled Parcels are
					// always returned.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onCompletion(int instanceID, String uri) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(instanceID);
					_data.writeString(uri);
					mRemote.transact(TRANSACTION_onCompletion, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onError(int instanceID, int errorcode, String message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(instanceID);
					// The order instanceID, errorcode, message must match the reads under
					// TRANSACTION_onError, which take two ints and then a string.
					_data.writeInt(errorcode);
					_data.writeString(message);
					mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onState(int instanceID, int state) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(instanceID);
					_data.writeInt(state);
					mRemote.transact(TRANSACTION_onState, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
