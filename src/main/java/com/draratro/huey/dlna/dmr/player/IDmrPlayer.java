/*
 * Declares a cross-process control interface for a media player, together with both ends of its
 * Binder transport. A caller turns a binder into an IDmrPlayer with Stub.asInterface. Inside the
 * service's own process this returns the service object itself. Anywhere else it returns a Proxy
 * that packs each call into a Parcel and sends it with a blocking transact. On the service side,
 * Stub.onTransact checks the interface token, reads the arguments in the order Proxy wrote them,
 * calls the abstract method that a service subclass implements, and writes a no-exception header
 * followed by any result. Both ends must agree on transaction codes and argument order, and every
 * method passes an int iid first.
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
public interface IDmrPlayer extends IInterface {

	String availablePlaySpeed(int iid) throws RemoteException;

	int getCurrentPosition(int iid) throws RemoteException;

	boolean getMute(int iid) throws RemoteException;

	int getPlayerCapabilities(int iid) throws RemoteException;

	int getState(int iid) throws RemoteException;

	float getVolume(int iid, int which) throws RemoteException;

	void pause(int iid) throws RemoteException;

	void registerCallback(int iid, IDmrPlayerCallback cb) throws RemoteException;

	void seekTo(int iid, int ms) throws RemoteException;

	void setDataSource(int iid, String uri, String didlMetaData) throws RemoteException;

	void setMute(int iid, boolean onoff) throws RemoteException;

	void setNextDataSource(int iid, String uri, String didlMetaData) throws RemoteException;

	int setPlaySpeed(int iid, String newState) throws RemoteException;

	void setVolume(int iid, float left, float right) throws RemoteException;

	void start(int iid) throws RemoteException;

	void stop(int iid) throws RemoteException;

	void unregisterCallback(int iid, IDmrPlayerCallback cb) throws RemoteException;

	public static abstract class Stub extends Binder implements IDmrPlayer {
		/**
		 * The same string is written as the interface token by every Proxy call, checked by
		 * enforceInterface in onTransact, and returned for INTERFACE_TRANSACTION, so both ends
		 * must use an identical value.
		 */
		private static final String DESCRIPTOR = "com.draratro.huey.dlna.dmr.player.IDmrPlayer";
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION in method order, so setDataSource is
		 * FIRST_CALL_TRANSACTION + 9. Inserting or reordering a method shifts every later code,
		 * and both processes must be built with the same numbering or calls land on the wrong
		 * method.
		 */
		static final int TRANSACTION_availablePlaySpeed = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getMute = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getPlayerCapabilities = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_setDataSource = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_setMute = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_setNextDataSource = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_setPlaySpeed = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 16;

		public Stub() {
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it when the binder belongs to the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder that is local and implements IDmrPlayer is returned
		 * as is, so calls are plain method calls without marshalling. Any other binder gets a new
		 * Proxy on each call.
		 */
		public static IDmrPlayer asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDmrPlayer) {
				return (IDmrPlayer) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// This case answers a descriptor query without enforceInterface, so a caller can learn
			// the interface name before making any real call.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_availablePlaySpeed: {
				// enforceInterface consumes the token the Proxy wrote and throws SecurityException
				// on a mismatch, so the reads that follow begin at the first real argument.
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _result = availablePlaySpeed(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getCurrentPosition: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _result = getCurrentPosition(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getMute: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				boolean _result = getMute(_arg0);
				reply.writeNoException();
				// A boolean crosses the wire as the int 1 or 0, and the Proxy's getMute maps any
				// nonzero value back to true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getPlayerCapabilities: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _result = getPlayerCapabilities(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getState: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _result = getState(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getVolume: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// The second int is read after iid, matching the order in which Proxy.getVolume
				// writes its arguments.
				int _arg1 = data.readInt();
				float _result = getVolume(_arg0, _arg1);
				reply.writeNoException();
				reply.writeFloat(_result);
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				pause(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// The callback arrives as a raw binder and is converted by
				// IDmrPlayerCallback.Stub.asInterface. When the client passed null, the Proxy
				// wrote a null binder here.
				IDmrPlayerCallback _arg1 = IDmrPlayerCallback.Stub.asInterface(data.readStrongBinder());
				registerCallback(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_seekTo: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				seekTo(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setDataSource: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				setDataSource(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setMute: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// Any nonzero int becomes true, so a sender writing 2 still means true.
				boolean _arg1 = data.readInt() != 0;
				setMute(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setNextDataSource: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				setNextDataSource(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPlaySpeed: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				// Unlike most setters, this one returns an int, which is written after the
				// no-exception header where Proxy.setPlaySpeed reads it.
				int _result = setPlaySpeed(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setVolume: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// The floats are read left then right, the same order Proxy.setVolume writes them.
				float _arg1 = data.readFloat();
				float _arg2 = data.readFloat();
				setVolume(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				start(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				stop(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// The callback binder is converted the same way as in registerCallback.
				IDmrPlayerCallback _arg1 = IDmrPlayerCallback.Stub.asInterface(data.readStrongBinder());
				unregisterCallback(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// This is reached only for codes that no case above matched.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDmrPlayer {
			/**
			 * This is the binder of the remote Stub, and every method sends its transaction
			 * through it.
			 */
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returning the remote binder means that passing this object on to another process
				// still reaches the service, not this Proxy.
				return mRemote;
			}

			/**
			 * This method is not declared in IDmrPlayer and simply exposes the descriptor used for
			 * tokens.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String availablePlaySpeed(int iid) throws RemoteException {
				// Each Proxy method follows the same steps. It takes two pooled parcels, writes
				// the token and then the arguments in the order Stub reads them, and calls
				// transact with flags 0, which blocks until the reply arrives. It then reads the
				// exception header and the result. The finally block returns both parcels to the
				// pool even when the call throws, so neither may be used afterwards.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_availablePlaySpeed, _data, _reply, 0);
					// readException must come before the result because the reply starts with the
					// header written by writeNoException, and it rethrows an exception the service
					// reported instead.
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getCurrentPosition(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_getCurrentPosition, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getMute(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_getMute, _data, _reply, 0);
					_reply.readException();
					// This mirrors the Stub's int encoding, where 0 means false and any other
					// value means true.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getPlayerCapabilities(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_getPlayerCapabilities, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getState(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_getState, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public float getVolume(int iid, int which) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// The order iid then which must match the two readInt calls in the Stub's
					// getVolume case.
					_data.writeInt(which);
					mRemote.transact(TRANSACTION_getVolume, _data, _reply, 0);
					_reply.readException();
					return _reply.readFloat();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pause(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
					// Even with no return value, the caller waits for the reply and readException,
					// so it blocks until the service has finished pause and sees any exception the
					// service reported.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(int iid, IDmrPlayerCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// A null callback is sent as a null binder rather than failing on asBinder.
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_registerCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void seekTo(int iid, int ms) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// The second int follows iid, and the Stub passes it unchanged to seekTo as
					// its second argument.
					_data.writeInt(ms);
					mRemote.transact(TRANSACTION_seekTo, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setDataSource(int iid, String uri, String didlMetaData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// writeString accepts null and readString on the Stub side returns null, so
					// either string can be absent.
					_data.writeString(uri);
					_data.writeString(didlMetaData);
					mRemote.transact(TRANSACTION_setDataSource, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setMute(int iid, boolean onoff) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// The boolean is encoded as 1 or 0 to match the Stub's readInt() != 0.
					_data.writeInt(onoff ? 1 : 0);
					mRemote.transact(TRANSACTION_setMute, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setNextDataSource(int iid, String uri, String didlMetaData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					_data.writeString(uri);
					_data.writeString(didlMetaData);
					mRemote.transact(TRANSACTION_setNextDataSource, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setPlaySpeed(int iid, String newState) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					_data.writeString(newState);
					mRemote.transact(TRANSACTION_setPlaySpeed, _data, _reply, 0);
					_reply.readException();
					// The int result is read only after readException has confirmed that the
					// service reported no error.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setVolume(int iid, float left, float right) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// The left value is written first and the right value second, matching the
					// Stub's two readFloat calls.
					_data.writeFloat(left);
					_data.writeFloat(right);
					mRemote.transact(TRANSACTION_setVolume, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void start(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_start, _data, _reply, 0);
					// This is synchronous like every call here, so start has returned on the
					// service side before this method returns.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stop(int iid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(int iid, IDmrPlayerCallback cb) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iid);
					// The callback is encoded exactly as in registerCallback, including the null
					// case.
					_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
					mRemote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
