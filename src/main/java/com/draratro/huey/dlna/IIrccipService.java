/*
 * Declares a Binder remote interface for starting and stopping a service, reading and setting FN,
 * NwIf and the registration mode, setting plugin properties, and listing, adding, removing and
 * updating ClientInfo entries by client mode. A caller gets an IIrccipService from
 * Stub.asInterface. That returns the service object itself when it lives in the same process, or a
 * Proxy around the remote binder otherwise. Each Proxy method writes the interface token and its
 * arguments into a Parcel, calls transact with a fixed transaction code, then reads an exception
 * marker and the result. Stub.onTransact reads the same fields in the same order and calls the
 * implementing method, so the argument order and the codes must match on both sides.
 */
package com.draratro.huey.dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The int results are passed back exactly as the implementing service returns them; this interface
 * gives them no meaning of its own.
 */
public interface IIrccipService extends IInterface {

	int GetPluginInfo() throws RemoteException;

	int addClient(ClientInfo info) throws RemoteException;

	int getClientCount(int clientMode) throws RemoteException;

	/**
	 * May return null; the null crosses the process boundary as a leading 0 flag instead of a
	 * parcelled ClientInfo.
	 */
	ClientInfo getClientInfo(int clientMode, int clientIndex)
			throws RemoteException;

	String getFN() throws RemoteException;

	String getNwIf() throws RemoteException;

	int getRegMode() throws RemoteException;

	int getStatus() throws RemoteException;

	int removeClient(ClientInfo info) throws RemoteException;

	int setFN(String fn) throws RemoteException;

	int setNwIf(String nwIf) throws RemoteException;

	void setRegMode(int regMode) throws RemoteException;

	void start() throws RemoteException;

	void stop() throws RemoteException;

	int updateClient(ClientInfo info) throws RemoteException;

	int setPluginProperty(String key, String value) throws RemoteException;

	/**
	 * A concrete service extends Stub and implements the interface methods; the Binder framework
	 * delivers each incoming call to onTransact, which dispatches on the transaction code.
	 */
	public static abstract class Stub extends Binder implements
			IIrccipService {
		/**
		 * Interface token. The same literal is repeated in every writeInterfaceToken and
		 * enforceInterface call below, and all copies must stay identical or enforceInterface
		 * rejects the call.
		 */
		private static final String DESCRIPTOR = "com.draratro.huey.dlna.IIrccipService";
		/**
		 * Codes shared by Proxy and onTransact, numbered from 1, which equals
		 * IBinder.FIRST_CALL_TRANSACTION. Renumbering one side without the other sends calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_GetPluginInfo = 1;
		static final int TRANSACTION_start = 2;
		static final int TRANSACTION_stop = 3;
		static final int TRANSACTION_getStatus = 4;
		static final int TRANSACTION_getFN = 5;
		static final int TRANSACTION_setFN = 6;
		static final int TRANSACTION_getNwIf = 7;
		static final int TRANSACTION_setNwIf = 8;
		static final int TRANSACTION_getRegMode = 9;
		static final int TRANSACTION_setRegMode = 10;
		static final int TRANSACTION_getClientCount = 11;
		static final int TRANSACTION_getClientInfo = 12;
		static final int TRANSACTION_addClient = 13;
		static final int TRANSACTION_removeClient = 14;
		static final int TRANSACTION_updateClient = 15;
		static final int TRANSACTION_setPluginProperty = 16;

		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so
			// in-process callers of asInterface get the object directly and skip parcelling.
			attachInterface(this, "com.draratro.huey.dlna.IIrccipService");
		}

		/**
		 * Gives null for a null binder. If the binder's local interface is an IIrccipService, that
		 * same object is returned; otherwise the binder is wrapped in a new Proxy.
		 */
		public static IIrccipService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			IInterface iface = obj
					.queryLocalInterface("com.draratro.huey.dlna.IIrccipService");
			if ((iface != null) && ((iface instanceof IIrccipService)))
				return ((IIrccipService) iface);
			return new Stub.Proxy(obj);
		}

		/**
		 * The Stub is itself the Binder, so it returns itself; Proxy returns the remote binder
		 * instead.
		 */
		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			// Shared by the three ClientInfo cases, of which only one runs per call. It stays null
			// when the caller sent the 0 flag, so the implementation then receives null.
			ClientInfo clientInfo = null;
			switch (code) {
			// Answers a descriptor query from the framework by replying with the token, with no
			// exception marker and no call into the service.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.draratro.huey.dlna.IIrccipService");
				return true;
			case TRANSACTION_GetPluginInfo:
				// Checks that the caller wrote this interface's token first; on a mismatch it
				// throws SecurityException before the service method runs.
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				int _result4 = GetPluginInfo();
				// The no-exception marker must come before the result, because Proxy calls
				// readException before it reads the value.
				reply.writeNoException();
				reply.writeInt(_result4);
				return true;
			case TRANSACTION_start:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				start();
				reply.writeNoException();
				return true;
			case TRANSACTION_stop:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				stop();
				reply.writeNoException();
				return true;
			case TRANSACTION_getStatus:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				int _result3 = getStatus();
				reply.writeNoException();
				reply.writeInt(_result3);
				return true;
			case TRANSACTION_getFN:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				String _result2 = getFN();
				reply.writeNoException();
				reply.writeString(_result2);
				return true;
			case TRANSACTION_setFN:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				int _result1 = setFN(data.readString());
				reply.writeNoException();
				reply.writeInt(_result1);
				return true;
			case TRANSACTION_getNwIf:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				String _result = getNwIf();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			case TRANSACTION_setNwIf:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				int _result5 = setNwIf(data.readString());
				reply.writeNoException();
				reply.writeInt(_result5);
				return true;
			case TRANSACTION_getRegMode:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				int _result6 = getRegMode();
				reply.writeNoException();
				reply.writeInt(_result6);
				return true;
			case TRANSACTION_setRegMode:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				setRegMode(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_getClientCount:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				int _result7 = getClientCount(data.readInt());
				reply.writeNoException();
				reply.writeInt(_result7);
				return true;
			case TRANSACTION_getClientInfo:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				// Java evaluates arguments left to right, so clientMode is read before
				// clientIndex, matching the order in which Proxy.getClientInfo writes them.
				ClientInfo _result8 = getClientInfo(data.readInt(),
						data.readInt());
				reply.writeNoException();
				// A non-null result is sent as 1 followed by the ClientInfo fields, written with
				// flag 1 (PARCELABLE_WRITE_RETURN_VALUE). A null result is sent as a single 0.
				if (_result8 != null) {
					reply.writeInt(1);
					_result8.writeToParcel(reply, 1);
				} else {
					reply.writeInt(0);
				}
				return true;
			case TRANSACTION_addClient:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				// A nonzero flag means a parcelled ClientInfo follows; the same scheme is used for
				// removeClient and updateClient.
				if (data.readInt() != 0)
					clientInfo = ClientInfo.CREATOR
							.createFromParcel(data);
				int _result9 = addClient(clientInfo);
				reply.writeNoException();
				reply.writeInt(_result9);
				return true;
			case TRANSACTION_removeClient:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				if (data.readInt() != 0)
					clientInfo = ClientInfo.CREATOR
							.createFromParcel(data);
				int _result10 = removeClient(clientInfo);
				reply.writeNoException();
				reply.writeInt(_result10);
				return true;
			case TRANSACTION_updateClient:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				if (data.readInt() != 0)
					clientInfo = ClientInfo.CREATOR
							.createFromParcel(data);
				int _result11 = updateClient(clientInfo);
				reply.writeNoException();
				reply.writeInt(_result11);
				return true;
			case TRANSACTION_setPluginProperty:
				data.enforceInterface("com.draratro.huey.dlna.IIrccipService");
				// The key is read before the value, matching the order in which Proxy writes them.
				int _result12 = setPluginProperty(data.readString(),
						data.readString());
				reply.writeNoException();
				reply.writeInt(_result12);
				return true;
			}
			// Codes not handled above go to Binder's default handling, which covers the
			// framework's built-in codes and returns false for any others.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation used when the service lives in another process. Each call
		 * marshals its arguments and blocks in transact until the reply arrives.
		 */
		private static class Proxy implements IIrccipService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			/**
			 * Returns the same token that every method writes, so it must stay equal to the
			 * literal used by Stub.
			 */
			public String getInterfaceDescriptor() {
				return "com.draratro.huey.dlna.IIrccipService";
			}

			/**
			 * Same pattern as every Proxy method: get two Parcels, write the token, call transact
			 * with flags 0 (a two-way call that waits for the reply), then read the result. The
			 * finally block recycles both Parcels even when transact or readException throws.
			 */
			public int GetPluginInfo() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					this.mRemote.transact(TRANSACTION_GetPluginInfo,
							_data, _reply, 0);
					// readException rethrows any exception the service wrote into the reply;
					// otherwise it consumes the no-exception marker so that readInt lands on the
					// result.
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void start() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					// No result is read for start; the reply carries only the exception marker.
					this.mRemote.transact(TRANSACTION_start, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void stop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int getStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					this.mRemote.transact(TRANSACTION_getStatus, _data,
							_reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getFN() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					this.mRemote.transact(TRANSACTION_getFN, _data, _reply,
							0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int setFN(String fn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					// A null fn is written as a null string, and Stub reads it back as null.
					_data.writeString(fn);
					this.mRemote.transact(TRANSACTION_setFN, _data, _reply,
							0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getNwIf() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					this.mRemote.transact(TRANSACTION_getNwIf, _data, _reply,
							0);
					_reply.readException();
					String _result = _reply.readString();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int setNwIf(String nwIf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					_data.writeString(nwIf);
					this.mRemote.transact(TRANSACTION_setNwIf, _data, _reply,
							0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int getRegMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					this.mRemote.transact(TRANSACTION_getRegMode, _data,
							_reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void setRegMode(int regMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					// The int is sent unchecked; whether the value is allowed is left to the
					// service.
					_data.writeInt(regMode);
					this.mRemote.transact(TRANSACTION_setRegMode, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int getClientCount(int clientMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					_data.writeInt(clientMode);
					this.mRemote.transact(TRANSACTION_getClientCount,
							_data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public ClientInfo getClientInfo(int clientMode, int clientIndex)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					_data.writeInt(clientMode);
					_data.writeInt(clientIndex);
					this.mRemote.transact(TRANSACTION_getClientInfo,
							_data, _reply, 0);
					_reply.readException();
					// Reads the presence flag written by Stub. 0 yields null; any other value
					// means ClientInfo fields follow and are read from the reply.
					int _result = _reply.readInt();
					ClientInfo _result2 = null;
					if (_result != 0)
						_result2 = ClientInfo.CREATOR
								.createFromParcel(_reply);
					return _result2;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int addClient(ClientInfo info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					// A null info is sent as a 0 flag, and the service receives null. Otherwise
					// the flag 1 is followed by the ClientInfo fields, written with flags 0.
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_addClient, _data,
							_reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int removeClient(ClientInfo info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_removeClient, _data,
							_reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int updateClient(ClientInfo info) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					if (info != null) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					this.mRemote.transact(TRANSACTION_updateClient, _data,
							_reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int setPluginProperty(String key, String value)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken("com.draratro.huey.dlna.IIrccipService");
					// The key goes before the value; Stub reads them in this order.
					_data.writeString(key);
					_data.writeString(value);
					this.mRemote.transact(TRANSACTION_setPluginProperty,
							_data, _reply, 0);
					_reply.readException();
					int _result = _reply.readInt();
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
