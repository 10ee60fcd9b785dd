/*
 * Carries calls on the IUpnpServiceCp methods from one process to another over Binder. A client
 * gets its object from Stub.asInterface: inside the service's own process that is the Stub itself,
 * and elsewhere it is a Proxy around the remote IBinder. Each Proxy method writes the DESCRIPTOR
 * token and its arguments into a Parcel, sends it with transact under that method's TRANSACTION_
 * code, and blocks until the reply arrives. It then reads the exception marker and the result. On
 * the service side, Stub.onTransact switches on the code, checks the token, reads the arguments in
 * the same order, calls the abstract method the service implements, and writes the marker and
 * result back, so both ends must agree on the codes and the argument order.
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
public interface IUpnpServiceCp extends IInterface {

	/**
	 * The two string arrays are marshalled one after the other and rebuilt separately, so neither
	 * side compares their lengths, and a null array stays null across the call. The int result
	 * comes back from the implementation unchanged.
	 */
	int callSoapAction(String udn, String serviceType, String actionName, String[] argName, String[] arg) throws RemoteException;

	/**
	 * Like every void method here, this call is still synchronous: the proxy waits for the service
	 * to return and rethrows any exception the service reports. The three clearAndRefresh methods
	 * use the same (int, String) wire layout as the three refresh methods further down.
	 */
	void clearAndRefreshDeviceList(int timeInSecond, String searchTarget) throws RemoteException;

	void clearAndRefreshDmrList(int timeInSecond, String searchTarget) throws RemoteException;

	void clearAndRefreshDmsList(int timeInSecond, String searchTarget) throws RemoteException;

	/**
	 * This is the only method that returns a String[]. The array is copied into the reply, so the
	 * caller gets its own array, or null if the implementation returned null.
	 */
	String[] getCurrentTransportActions(String udn, int instanceId) throws RemoteException;

	/**
	 * This and the other byte-array getters pass their results through as raw bytes. The layout of
	 * those bytes is set entirely by the implementation and is not read or checked here.
	 */
	byte[] getDeviceCapabilities(String udn, int instanceId) throws RemoteException;

	byte[] getDmrProtocolInfo(String udn) throws RemoteException;

	byte[] getDmsProtocolInfo(String udn) throws RemoteException;

	/**
	 * getLastError and getLastErrorMsg each take only the udn and are separate transactions, so
	 * another call on the service may run between them.
	 */
	int getLastError(String udn) throws RemoteException;

	String getLastErrorMsg(String udn) throws RemoteException;

	byte[] getMediaInfo(String udn, int instanceId) throws RemoteException;

	/**
	 * The mute state comes back as an int, not a boolean, so whatever value the implementation
	 * returns, negative ones included, reaches the caller as it is.
	 */
	int getMute(String udn, int instanceId, String channel) throws RemoteException;

	byte[] getPositionInfo(String udn, int instanceId) throws RemoteException;

	byte[] getProtocolInfo(String udn) throws RemoteException;

	byte[] getTransportInfo(String udn, int instanceId) throws RemoteException;

	byte[] getTransportSettings(String udn, int instanceId) throws RemoteException;

	int getVolume(String udn, int instanceId, String channel) throws RemoteException;

	int getVolumeDB(String udn, int instanceId, String channel) throws RemoteException;

	boolean isExistDevice(String udn) throws RemoteException;

	byte[] listPreset(String udn, int instanceId) throws RemoteException;

	int next(String udn, int instanceId) throws RemoteException;

	int pause(String udn, int instanceId) throws RemoteException;

	/**
	 * play is the only transport command with a third argument; speed travels after instanceId as
	 * a string.
	 */
	int play(String udn, int instanceId, String speed) throws RemoteException;

	int previous(String udn, int instanceId) throws RemoteException;

	void refreshDeviceList(int timeInSecond, String searchTarget) throws RemoteException;

	void refreshDmrList(int timeInSecond, String searchTarget) throws RemoteException;

	void refreshDmsList(int timeInSecond, String searchTarget) throws RemoteException;

	/**
	 * The listener crosses as a binder reference rather than as data, so the service side gets an
	 * object whose calls reach back into the client's listener over Binder.
	 */
	void registerGenaListener(IHueyGenaEventListener l) throws RemoteException;

	/**
	 * cursorType travels as an int and value as a string; this file leaves the meaning of both to
	 * the implementation.
	 */
	int seek(String udn, int instanceId, int cursorType, String value) throws RemoteException;

	int selectPreset(String udn, int instanceId, String presetName) throws RemoteException;

	int setAVTransportURI(String udn, int instanceId, String currentURI, String currentURIMetaData) throws RemoteException;

	int setMute(String udn, int instanceId, String channel, boolean mute) throws RemoteException;

	int setNextAVTransportURI(String udn, int instanceId, String nextURI, String nextURIMetaData) throws RemoteException;

	/**
	 * This call takes a single string and returns nothing; a null name passes through as null.
	 */
	void setNwInterface(String ifName) throws RemoteException;

	int setPlayMode(String udn, int instanceId, String newPlayMode) throws RemoteException;

	/**
	 * setProperty is the only call keyed by two free strings instead of a udn, and its int result
	 * is returned unchanged.
	 */
	int setProperty(String key, String value) throws RemoteException;

	int setVolume(String udn, int instanceId, String channel, int desiredVolume) throws RemoteException;

	int setVolumeDB(String udn, int instanceId, String channel, int desiredVolume) throws RemoteException;

	/**
	 * This is a boolean argument with no udn. It is encoded the same way as the mute flag of
	 * setMute.
	 */
	void setWifiMulticastLock(boolean on) throws RemoteException;

	int stop(String udn, int instanceId) throws RemoteException;

	/**
	 * subscribe and unsubscribe are separate transactions, and nothing in this file ties the int
	 * given to unsubscribe to the int that subscribe returns.
	 */
	int subscribe(String udn, String url) throws RemoteException;

	/**
	 * The listener is sent the same way as for registerGenaListener.
	 */
	void unregisterGenaListener(IHueyGenaEventListener l) throws RemoteException;

	int unsubscribe(int subId) throws RemoteException;

	/**
	 * This is the base class for the service side. A subclass implements the interface methods,
	 * and the inherited onTransact turns each incoming Parcel into a call on them.
	 */
	public static abstract class Stub extends Binder implements IUpnpServiceCp {
		/**
		 * Both ends must share this token. The proxy writes it at the start of every request,
		 * enforceInterface checks it, and attachInterface and queryLocalInterface use it to find
		 * the local object.
		 */
		private static final String DESCRIPTOR = "com.draratro.huey.dlna.IUpnpServiceCp";
		/**
		 * The codes run upward from FIRST_CALL_TRANSACTION, which is 1, in alphabetical order of
		 * the method names: callSoapAction is 1 and unsubscribe is 1 + 42 = 43. Proxy and Stub
		 * must use the same numbering. Inserting a method shifts every code after it, and a client
		 * built against the old numbering would then reach the wrong method.
		 */
		static final int TRANSACTION_callSoapAction = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_clearAndRefreshDeviceList = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_clearAndRefreshDmrList = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_clearAndRefreshDmsList = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getCurrentTransportActions = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_getDeviceCapabilities = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_getDmrProtocolInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_getDmsProtocolInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getLastError = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getLastErrorMsg = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getMediaInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getMute = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getPositionInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getProtocolInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getTransportInfo = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_getTransportSettings = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_getVolumeDB = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_isExistDevice = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_listPreset = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 21;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 22;
		static final int TRANSACTION_previous = IBinder.FIRST_CALL_TRANSACTION + 23;
		static final int TRANSACTION_refreshDeviceList = IBinder.FIRST_CALL_TRANSACTION + 24;
		static final int TRANSACTION_refreshDmrList = IBinder.FIRST_CALL_TRANSACTION + 25;
		static final int TRANSACTION_refreshDmsList = IBinder.FIRST_CALL_TRANSACTION + 26;
		static final int TRANSACTION_registerGenaListener = IBinder.FIRST_CALL_TRANSACTION + 27;
		static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 28;
		static final int TRANSACTION_selectPreset = IBinder.FIRST_CALL_TRANSACTION + 29;
		static final int TRANSACTION_setAVTransportURI = IBinder.FIRST_CALL_TRANSACTION + 30;
		static final int TRANSACTION_setMute = IBinder.FIRST_CALL_TRANSACTION + 31;
		static final int TRANSACTION_setNextAVTransportURI = IBinder.FIRST_CALL_TRANSACTION + 32;
		static final int TRANSACTION_setNwInterface = IBinder.FIRST_CALL_TRANSACTION + 33;
		static final int TRANSACTION_setPlayMode = IBinder.FIRST_CALL_TRANSACTION + 34;
		static final int TRANSACTION_setProperty = IBinder.FIRST_CALL_TRANSACTION + 35;
		static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 36;
		static final int TRANSACTION_setVolumeDB = IBinder.FIRST_CALL_TRANSACTION + 37;
		static final int TRANSACTION_setWifiMulticastLock = IBinder.FIRST_CALL_TRANSACTION + 38;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 39;
		static final int TRANSACTION_subscribe = IBinder.FIRST_CALL_TRANSACTION + 40;
		static final int TRANSACTION_unregisterGenaListener = IBinder.FIRST_CALL_TRANSACTION + 41;
		/**
		 * This is the highest code in use. Any code that onTransact does not list falls through to
		 * super.onTransact.
		 */
		static final int TRANSACTION_unsubscribe = IBinder.FIRST_CALL_TRANSACTION + 42;

		/**
		 * Registering this object under DESCRIPTOR is what lets asInterface, when called in the
		 * same process, return the object directly instead of wrapping it in a Proxy.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Chooses how a client talks to the service. A null binder gives null, a binder that
		 * belongs to this process gives its local IUpnpServiceCp so calls skip parceling, and a
		 * remote binder gets a new Proxy.
		 */
		public static IUpnpServiceCp asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds only an object attached in this process under the same
			// descriptor; for a binder from another process it yields null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test keeps a local object that is registered under this descriptor
			// but has another type from being cast.
			if (iin != null && iin instanceof IUpnpServiceCp) {
				return (IUpnpServiceCp) iin;
			}
			// Each call builds a new Proxy, so two calls on the same binder give distinct objects
			// that talk to the same service.
			return new Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			// The Stub is itself the binder, so handing it out gives clients the very object that
			// receives their transactions.
			return this;
		}

		/**
		 * Runs on the service side for each incoming call. A Parcel has no field names, so every
		 * case reads its arguments in exactly the order the matching Proxy method wrote them;
		 * reading one field out of order would shift all the rest. A handled case returns true.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// The framework asks for the descriptor with this code. The request carries no token,
			// so it is answered before any token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_callSoapAction: {
				// enforceInterface reads the token the proxy wrote first and throws
				// SecurityException when it does not match DESCRIPTOR, so a request meant for
				// another interface never reaches the argument reads.
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				String[] _arg3 = data.createStringArray();
				String[] _arg4 = data.createStringArray();
				// writeNoException is reached only when the implementation returns normally. An
				// exception thrown here leaves the reply without the marker, and Binder reports
				// the exception to the caller in the reply instead.
				int _result = callSoapAction(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				// The result follows the marker, which matches the proxy: it reads the marker
				// first and the value second.
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_clearAndRefreshDeviceList: {
				data.enforceInterface(DESCRIPTOR);
				// Here the time comes before the search target, unlike most other cases, which
				// start with a udn string.
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				// Void methods write no result; the marker alone tells the proxy that the call
				// finished.
				clearAndRefreshDeviceList(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearAndRefreshDmrList: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				clearAndRefreshDmrList(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_clearAndRefreshDmsList: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				clearAndRefreshDmsList(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getCurrentTransportActions: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				// When the implementation returns a null array, writeStringArray writes a length
				// of -1 and the proxy rebuilds it as null.
				String[] _result = getCurrentTransportActions(_arg0, _arg1);
				reply.writeNoException();
				reply.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_getDeviceCapabilities: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				byte[] _result = getDeviceCapabilities(_arg0, _arg1);
				reply.writeNoException();
				// The whole array is copied into the reply in one piece. Very large results count
				// against the Binder transaction buffer and can fail with
				// TransactionTooLargeException.
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getDmrProtocolInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				byte[] _result = getDmrProtocolInfo(_arg0);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getDmsProtocolInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				byte[] _result = getDmsProtocolInfo(_arg0);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getLastError: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _result = getLastError(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getLastErrorMsg: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _result = getLastErrorMsg(_arg0);
				reply.writeNoException();
				// A null message crosses as null, and readString on the proxy side gives null
				// back.
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getMediaInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				byte[] _result = getMediaInfo(_arg0, _arg1);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getMute: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				// getMute, getVolume and getVolumeDB share one layout: udn, then instanceId, then
				// the channel string.
				String _arg2 = data.readString();
				int _result = getMute(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getPositionInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				byte[] _result = getPositionInfo(_arg0, _arg1);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getProtocolInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				byte[] _result = getProtocolInfo(_arg0);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getTransportInfo: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				byte[] _result = getTransportInfo(_arg0, _arg1);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getTransportSettings: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				byte[] _result = getTransportSettings(_arg0, _arg1);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_getVolume: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				int _result = getVolume(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_getVolumeDB: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				int _result = getVolumeDB(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_isExistDevice: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				boolean _result = isExistDevice(_arg0);
				reply.writeNoException();
				// Booleans have no wire form of their own here. True is written as 1 and false as
				// 0, and the proxy accepts any nonzero value as true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_listPreset: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				byte[] _result = listPreset(_arg0, _arg1);
				reply.writeNoException();
				reply.writeByteArray(_result);
				return true;
			}
			case TRANSACTION_next: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = next(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_pause: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = pause(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_play: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				// speed is read after instanceId, matching the order in which play writes it.
				String _arg2 = data.readString();
				int _result = play(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_previous: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = previous(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_refreshDeviceList: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				refreshDeviceList(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_refreshDmrList: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				refreshDmrList(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_refreshDmsList: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				refreshDmsList(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerGenaListener: {
				data.enforceInterface(DESCRIPTOR);
				// The listener arrives as a binder reference and is turned back into an
				// IHueyGenaEventListener by that type's own Stub.asInterface. For a listener in
				// another process, this gives an object whose calls travel back over Binder.
				IHueyGenaEventListener _arg0 = IHueyGenaEventListener.Stub.asInterface(data.readStrongBinder());
				registerGenaListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_seek: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				// Two ints come in a row, instanceId first and cursorType second. The Parcel
				// cannot tell them apart, so swapping them on one side would mix up the values
				// without any error.
				int _arg2 = data.readInt();
				String _arg3 = data.readString();
				int _result = seek(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_selectPreset: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				int _result = selectPreset(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setAVTransportURI: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				// setAVTransportURI and setNextAVTransportURI both read two strings after
				// instanceId: the URI first, then its metadata.
				String _arg3 = data.readString();
				int _result = setAVTransportURI(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setMute: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				// The mute flag is read as an int and any nonzero value becomes true, matching the
				// 1 or 0 the proxy sends.
				boolean _arg3 = data.readInt() != 0;
				int _result = setMute(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setNextAVTransportURI: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				String _arg3 = data.readString();
				int _result = setNextAVTransportURI(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setNwInterface: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				setNwInterface(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPlayMode: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				int _result = setPlayMode(_arg0, _arg1, _arg2);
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
			case TRANSACTION_setVolume: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				// desiredVolume is the last field and is read after the channel string.
				int _arg3 = data.readInt();
				int _result = setVolume(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setVolumeDB: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				String _arg2 = data.readString();
				int _arg3 = data.readInt();
				int _result = setVolumeDB(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setWifiMulticastLock: {
				data.enforceInterface(DESCRIPTOR);
				// The flag is the only input and is sent as an int.
				boolean _arg0 = data.readInt() != 0;
				setWifiMulticastLock(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_stop: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				int _result = stop(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_subscribe: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				int _result = subscribe(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_unregisterGenaListener: {
				data.enforceInterface(DESCRIPTOR);
				// The listener is read the same way as for registerGenaListener, so the service
				// gets it in the same wrapped form.
				IHueyGenaEventListener _arg0 = IHueyGenaEventListener.Stub.asInterface(data.readStrongBinder());
				unregisterGenaListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unsubscribe: {
				data.enforceInterface(DESCRIPTOR);
				// unsubscribe carries no udn, only the int id.
				int _arg0 = data.readInt();
				int _result = unsubscribe(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Codes not listed above, such as the framework's dump requests, go to Binder's
			// default handling, which returns false for codes it does not know.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * This is the client-side implementation for a binder in another process. Each method
		 * packs its call into a Parcel, sends it synchronously through mRemote and unpacks the
		 * reply.
		 */
		private static class Proxy implements IUpnpServiceCp {
			/**
			 * This is the remote service binder; every transaction goes through it, and it is
			 * final, so it is never replaced after construction.
			 */
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				// Returning the remote binder rather than the proxy lets this object be written
				// into another Parcel and still reach the same service.
				return mRemote;
			}

			/**
			 * This method is not part of IUpnpServiceCp. It reports the descriptor locally,
			 * without a transaction.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int callSoapAction(String udn, String serviceType, String actionName, String[] argName, String[] arg) throws RemoteException {
				// Parcels come from a shared pool and must be given back. The finally block
				// returns both even when transact throws, for example a DeadObjectException after
				// the service process has died.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token must go first because onTransact's enforceInterface reads it
					// before anything else.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeString(serviceType);
					_data.writeString(actionName);
					// Each array is written with its length ahead of the elements, which is how
					// createStringArray on the service side knows how many strings to read.
					_data.writeStringArray(argName);
					_data.writeStringArray(arg);
					// Flags 0 makes this a blocking two-way call. The calling thread waits until
					// the service's onTransact has finished, so calling from the main thread
					// stalls it for the whole service call.
					mRemote.transact(TRANSACTION_callSoapAction, _data, _reply, 0);
					// readException must come before the result. It consumes the marker written by
					// writeNoException and rethrows any exception the service reported.
					_reply.readException();
					// The result must be read before the finally block runs, because the reply's
					// contents are gone once it returns to the pool.
					return _reply.readInt();
				} finally {
					// The reply is released before the request, and neither may be touched after
					// this point.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clearAndRefreshDeviceList(int timeInSecond, String searchTarget) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The order is int then string, matching the reads in onTransact's
					// clearAndRefreshDeviceList case.
					_data.writeInt(timeInSecond);
					_data.writeString(searchTarget);
					mRemote.transact(TRANSACTION_clearAndRefreshDeviceList, _data, _reply, 0);
					// A void call still reads the reply, so exceptions thrown on the service side
					// reach this caller.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clearAndRefreshDmrList(int timeInSecond, String searchTarget) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeInSecond);
					_data.writeString(searchTarget);
					// clearAndRefreshDmrList differs from its neighbours only in the transaction
					// code it sends.
					mRemote.transact(TRANSACTION_clearAndRefreshDmrList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clearAndRefreshDmsList(int timeInSecond, String searchTarget) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeInSecond);
					_data.writeString(searchTarget);
					mRemote.transact(TRANSACTION_clearAndRefreshDmsList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String[] getCurrentTransportActions(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_getCurrentTransportActions, _data, _reply, 0);
					_reply.readException();
					// createStringArray gives a new array, or null when the service wrote a null
					// result.
					return _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getDeviceCapabilities(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_getDeviceCapabilities, _data, _reply, 0);
					_reply.readException();
					// The bytes are copied out of the reply into a new array before the reply is
					// recycled.
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getDmrProtocolInfo(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_getDmrProtocolInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getDmsProtocolInfo(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_getDmsProtocolInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getLastError(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_getLastError, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getLastErrorMsg(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_getLastErrorMsg, _data, _reply, 0);
					_reply.readException();
					// readString returns null when the service returned a null message.
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getMediaInfo(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_getMediaInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getMute(String udn, int instanceId, String channel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(channel);
					mRemote.transact(TRANSACTION_getMute, _data, _reply, 0);
					_reply.readException();
					// The mute state is returned as an int and is not turned into a boolean here.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getPositionInfo(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_getPositionInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getProtocolInfo(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_getProtocolInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getTransportInfo(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_getTransportInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getTransportSettings(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_getTransportSettings, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getVolume(String udn, int instanceId, String channel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(channel);
					mRemote.transact(TRANSACTION_getVolume, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getVolumeDB(String udn, int instanceId, String channel) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(channel);
					mRemote.transact(TRANSACTION_getVolumeDB, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isExistDevice(String udn) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					mRemote.transact(TRANSACTION_isExistDevice, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int in the reply counts as true.
					return _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] listPreset(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_listPreset, _data, _reply, 0);
					_reply.readException();
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int next(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_next, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int pause(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_pause, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int play(String udn, int instanceId, String speed) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					// speed follows instanceId on the wire.
					_data.writeString(speed);
					mRemote.transact(TRANSACTION_play, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int previous(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					mRemote.transact(TRANSACTION_previous, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void refreshDeviceList(int timeInSecond, String searchTarget) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeInSecond);
					_data.writeString(searchTarget);
					// refreshDeviceList sends the same two fields as clearAndRefreshDeviceList, so
					// the service can tell the two requests apart only by the transaction code.
					mRemote.transact(TRANSACTION_refreshDeviceList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void refreshDmrList(int timeInSecond, String searchTarget) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeInSecond);
					_data.writeString(searchTarget);
					mRemote.transact(TRANSACTION_refreshDmrList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void refreshDmsList(int timeInSecond, String searchTarget) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeInSecond);
					_data.writeString(searchTarget);
					mRemote.transact(TRANSACTION_refreshDmsList, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void registerGenaListener(IHueyGenaEventListener l) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A listener is sent as its binder so the service can call back into it; a
					// null listener is written as a null binder.
					_data.writeStrongBinder(l != null ? l.asBinder() : null);
					mRemote.transact(TRANSACTION_registerGenaListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int seek(String udn, int instanceId, int cursorType, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					// cursorType is written between instanceId and value, in the same order the
					// Stub reads them.
					_data.writeInt(cursorType);
					_data.writeString(value);
					mRemote.transact(TRANSACTION_seek, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int selectPreset(String udn, int instanceId, String presetName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(presetName);
					mRemote.transact(TRANSACTION_selectPreset, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setAVTransportURI(String udn, int instanceId, String currentURI, String currentURIMetaData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(currentURI);
					// The metadata string goes after the URI, and either may be null.
					_data.writeString(currentURIMetaData);
					mRemote.transact(TRANSACTION_setAVTransportURI, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setMute(String udn, int instanceId, String channel, boolean mute) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(channel);
					// True is sent as 1 and false as 0.
					_data.writeInt(mute ? 1 : 0);
					mRemote.transact(TRANSACTION_setMute, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setNextAVTransportURI(String udn, int instanceId, String nextURI, String nextURIMetaData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(nextURI);
					// setNextAVTransportURI uses the same layout as setAVTransportURI under its
					// own code.
					_data.writeString(nextURIMetaData);
					mRemote.transact(TRANSACTION_setNextAVTransportURI, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setNwInterface(String ifName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the interface name string is sent.
					_data.writeString(ifName);
					mRemote.transact(TRANSACTION_setNwInterface, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setPlayMode(String udn, int instanceId, String newPlayMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(newPlayMode);
					// newPlayMode is sent as a string after instanceId.
					mRemote.transact(TRANSACTION_setPlayMode, _data, _reply, 0);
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
					// The key goes first, then the value; the Stub reads them back in that order.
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
			public int setVolume(String udn, int instanceId, String channel, int desiredVolume) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(channel);
					// desiredVolume follows the channel string; setVolumeDB writes the same four
					// fields under its own code.
					_data.writeInt(desiredVolume);
					mRemote.transact(TRANSACTION_setVolume, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int setVolumeDB(String udn, int instanceId, String channel, int desiredVolume) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					_data.writeString(channel);
					_data.writeInt(desiredVolume);
					mRemote.transact(TRANSACTION_setVolumeDB, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setWifiMulticastLock(boolean on) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The flag travels as 1 or 0.
					_data.writeInt(on ? 1 : 0);
					mRemote.transact(TRANSACTION_setWifiMulticastLock, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int stop(String udn, int instanceId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeInt(instanceId);
					// stop, like next, pause and previous, sends just the udn and instanceId.
					mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int subscribe(String udn, String url) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(udn);
					_data.writeString(url);
					mRemote.transact(TRANSACTION_subscribe, _data, _reply, 0);
					_reply.readException();
					// The int returned by the service is passed back to the caller unchanged.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterGenaListener(IHueyGenaEventListener l) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The listener is sent exactly as in registerGenaListener, as its binder or as
					// null.
					_data.writeStrongBinder(l != null ? l.asBinder() : null);
					mRemote.transact(TRANSACTION_unregisterGenaListener, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int unsubscribe(int subId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the id is sent.
					_data.writeInt(subId);
					mRemote.transact(TRANSACTION_unsubscribe, _data, _reply, 0);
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
