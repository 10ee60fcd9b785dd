/*
 * Carries the calls of this service interface across a Binder connection and back. A client passes
 * the IBinder it got on binding to Stub.asInterface. That returns the service object itself when
 * it is in the same process, and otherwise a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, sends them under a fixed transaction code, and reads back a
 * status header and the result. Stub.onTransact reads the same fields in the same order, calls the
 * method a service subclass implements and writes the reply. Both sides must agree on the
 * descriptor, the codes and the field order of every call.
 */
package com.draratro.huey.dlna;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface in the form the AIDL compiler gives: Stub receives the calls in the service,
 * Proxy sends them from a client that bound it.
 */
public interface IDlnaDmrService extends IInterface {

	/**
	 * The ClientInfo crosses as an int presence flag followed by its own parcel fields, so a null
	 * argument arrives in the service as null. The int result is handed to the caller unchanged.
	 */
	int addClient(ClientInfo client) throws RemoteException;

	/**
	 * The flag is passed through as a plain int; what it selects is up to the service's
	 * implementation.
	 */
	int getClientCount(int flag) throws RemoteException;

	/**
	 * A null result is sent as a 0 flag and comes back to the client as null, so callers must
	 * handle null.
	 */
	ClientInfo getClientInfo(int flag, int index) throws RemoteException;

	String getFN() throws RemoteException;

	String getNwIf() throws RemoteException;

	/**
	 * May return null; the reply then carries only a 0 flag and no object fields.
	 */
	HueyNacAccessNotifyInfo getLastAccessControlPoint() throws RemoteException;

	int getRegMode() throws RemoteException;

	/**
	 * The array crosses with its length and one presence flag per element, so null elements and a
	 * null array both survive the trip.
	 */
	StateVar[] getStateVariables(int serviceID, int instanceID) throws RemoteException;

	int getStatus() throws RemoteException;

	String getUDN() throws RemoteException;

	int removeClient(ClientInfo client) throws RemoteException;

	/**
	 * The name goes through writeString and readString, which carry null as null rather than as an
	 * empty string.
	 */
	int setFN(String fn) throws RemoteException;

	int setNwIf(String ifName) throws RemoteException;

	int setPluginProperty(String key, String value) throws RemoteException;

	/**
	 * Key and value cross as two strings in that order, and the stub reads them back in the same
	 * order.
	 */
	int setProperty(String key, String value) throws RemoteException;

	/**
	 * Has no result, yet the call still waits for the reply so that an exception thrown in the
	 * service reaches the caller.
	 */
	void setRegMode(int mode) throws RemoteException;

	int setUDN(String udn) throws RemoteException;

	/**
	 * Sent with flags 0, so the caller blocks until the service's start has returned.
	 */
	void start() throws RemoteException;

	void stop() throws RemoteException;

	int updateClient(ClientInfo client) throws RemoteException;

	/**
	 * Service side: a subclass implements the interface methods, and each incoming transaction is
	 * unpacked here and dispatched to them.
	 */
	public static abstract class Stub extends Binder implements IDlnaDmrService {
		/**
		 * Written first into every request by the proxy and checked first by the stub; it also
		 * keys the local lookup in asInterface.
		 */
		private static final String DESCRIPTOR = "com.draratro.huey.dlna.IDlnaDmrService";
		/**
		 * One code per method, counted up from FIRST_CALL_TRANSACTION. The proxy and stub must use
		 * the same number for each method, or a call reaches a different method. For example, if
		 * setFN were sent as FIRST_CALL_TRANSACTION + 12, the stub would read its string and run
		 * setNwIf.
		 */
		static final int TRANSACTION_addClient = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getClientCount = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getClientInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getFN = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getNwIf = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getLastAccessControlPoint = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getRegMode = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getStateVariables = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getUDN = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_removeClient = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_setFN = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_setNwIf = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_setPluginProperty = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_setRegMode = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_setUDN = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_updateClient = IBinder.FIRST_CALL_TRANSACTION + 19;

		/**
		 * Registering this object under DESCRIPTOR lets queryLocalInterface return it to callers
		 * in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. In the same process the lookup finds the Stub, and its methods
		 * are then called directly with no parceling. Across processes, each call of asInterface
		 * wraps the binder in a new Proxy.
		 */
		public static IDlnaDmrService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDlnaDmrService) {
				return (IDlnaDmrService) iin;
			}
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the interface token, reads the arguments in the order the proxy wrote
		 * them, calls the implementation, and writes a status header and then the result.
		 * INTERFACE_TRANSACTION is answered with the descriptor so the framework can learn what
		 * the binder implements.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_addClient: {
				// Throws SecurityException when the request's token is not this descriptor, and
				// also moves the read position past the token to the first argument.
				data.enforceInterface(DESCRIPTOR);
				// Mirrors the proxy's encoding: 0 means null, and any other value means the
				// ClientInfo's fields follow.
				ClientInfo _arg0 = (data.readInt() != 0) ? ClientInfo.CREATOR.createFromParcel(data) : null;
				int _result = addClient(_arg0);
				// The status header goes before the result because the proxy calls readException
				// before readInt; swapping them would misread the reply.
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getClientCount: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _result = getClientCount(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getClientInfo: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				ClientInfo _result = getClientInfo(_arg0, _arg1);
				reply.writeNoException();
				// Writes 1 and then the fields, or just 0, so the proxy can rebuild null.
				// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
				// returned.
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getFN: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getFN();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getNwIf: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getNwIf();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getLastAccessControlPoint: {
				data.enforceInterface(DESCRIPTOR);
				HueyNacAccessNotifyInfo _result = getLastAccessControlPoint();
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getRegMode: {
				data.enforceInterface(DESCRIPTOR);
				int _result = getRegMode();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getStateVariables: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				StateVar[] _result = getStateVariables(_arg0, _arg1);
				reply.writeNoException();
				// No presence flag here, because writeTypedArray itself records a null array as
				// length -1.
				reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_getStatus: {
				data.enforceInterface(DESCRIPTOR);
				int _result = getStatus();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getUDN: {
				data.enforceInterface(DESCRIPTOR);
				String _result = getUDN();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_removeClient: {
				data.enforceInterface(DESCRIPTOR);
				ClientInfo _arg0 = (data.readInt() != 0) ? ClientInfo.CREATOR.createFromParcel(data) : null;
				int _result = removeClient(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setFN: {
				data.enforceInterface(DESCRIPTOR);
				// readString gives null when the proxy wrote null, so setFN implementations can
				// receive null.
				String _arg0 = data.readString();
				int _result = setFN(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setNwIf: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _result = setNwIf(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setPluginProperty: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _result = setPluginProperty(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setProperty: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _result = setProperty(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setRegMode: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				// Nothing follows the status header because setRegMode has no result.
				setRegMode(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setUDN: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _result = setUDN(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_start: {
				data.enforceInterface(DESCRIPTOR);
				start();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_updateClient: {
				data.enforceInterface(DESCRIPTOR);
				ClientInfo _arg0 = (data.readInt() != 0) ? ClientInfo.CREATOR.createFromParcel(data) : null;
				int _result = updateClient(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Codes not handled above go to Binder's own handling, which returns false for codes
			// it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client side: every method sends one synchronous transaction on the remote binder and
		 * unpacks the reply.
		 */
		private static class Proxy implements IDlnaDmrService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returns the remote binder, not this proxy, so passing the proxy on hands over
				// the real connection.
				return mRemote;
			}

			/**
			 * Only the proxy offers this; it names the interface the remote binder is expected to
			 * implement.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int addClient(ClientInfo client) throws RemoteException {
				// Both parcels come from the framework's pool and are recycled in finally, so they
				// go back even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (client != null) {
						_data.writeInt(1);
						client.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 makes this a blocking call. It throws RemoteException, for example
					// when the service process has died.
					mRemote.transact(TRANSACTION_addClient, _data, _reply, 0);
					// Rethrows an exception the service reported, before the result is read.
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getClientCount(int flag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(flag);
					mRemote.transact(TRANSACTION_getClientCount, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public ClientInfo getClientInfo(int flag, int index) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(flag);
					_data.writeInt(index);
					mRemote.transact(TRANSACTION_getClientInfo, _data, _reply, 0);
					_reply.readException();
					// The flag decides whether any fields follow; 0 gives null without reading
					// further.
					return (_reply.readInt() != 0) ? ClientInfo.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getFN() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getFN, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getNwIf() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getNwIf, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public HueyNacAccessNotifyInfo getLastAccessControlPoint() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getLastAccessControlPoint, _data, _reply, 0);
					_reply.readException();
					return (_reply.readInt() != 0) ? HueyNacAccessNotifyInfo.CREATOR.createFromParcel(_reply) : null;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getRegMode() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getRegMode, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public StateVar[] getStateVariables(int serviceID, int instanceID) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(serviceID);
					_data.writeInt(instanceID);
					mRemote.transact(TRANSACTION_getStateVariables, _data, _reply, 0);
					_reply.readException();
					// Returns null when the service wrote a null array, and otherwise an array of
					// the same length.
					return _reply.createTypedArray(StateVar.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getUDN() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getUDN, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int removeClient(ClientInfo client) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (client != null) {
						_data.writeInt(1);
						client.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_removeClient, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setFN(String fn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(fn);
					mRemote.transact(TRANSACTION_setFN, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setNwIf(String ifName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(ifName);
					mRemote.transact(TRANSACTION_setNwIf, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setPluginProperty(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setPluginProperty, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setProperty(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_setProperty, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setRegMode(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					mRemote.transact(TRANSACTION_setRegMode, _data, _reply, 0);
					// There is no result to read, but readException is still needed so that the
					// service's exception reaches the caller.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setUDN(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_setUDN, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void start() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_start, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int updateClient(ClientInfo client) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Uses the same presence-flag encoding as addClient, which the stub's
					// updateClient case reads back.
					if (client != null) {
						_data.writeInt(1);
						client.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_updateClient, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
