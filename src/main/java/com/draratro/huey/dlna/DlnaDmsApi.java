/*
 * A singleton facade that loads the "huey" native library once and forwards each call, unchanged,
 * to a single DlnaDmsJni object, returning its results as is. Callers reach it only through
 * getInstance, since the constructor is private.
 */
package com.draratro.huey.dlna;

final class DlnaDmsApi {
	/**
	 * Set by the constructor. INSTANCE is created during class initialization, so this happens
	 * once, the first time the class is used.
	 */
	private static DlnaDmsJni mDlnaDms;
	private static final DlnaDmsApi INSTANCE = new DlnaDmsApi();

	private DlnaDmsApi() {
		// The library is loaded before the JNI object is created, so the native methods are bound
		// before any forwarded call. If loading fails, class initialization fails and later uses
		// of the class fail as well.
		System.loadLibrary("huey");
		mDlnaDms = new DlnaDmsJni();
	}
	
	public static DlnaDmsApi getInstance() {
		return INSTANCE;
	}

	/**
	 * Public so that callers can release the native side explicitly. INSTANCE stays reachable
	 * through the static field.
	 */
	public void finalize() {
		mDlnaDms.dlnadmsFinalize();
	}
	
	/**
	 * context and obj are passed as plain Object and reach the native layer without any checks.
	 */
	public int dlnadmsUpdateDmsStatus(Object context, Object obj) {
		return mDlnaDms.dlnadmsUpdateDmsStatus(context, obj);
	}

	public int dlnadmsAccessCheckSync(Object context, Object obj) {
		return mDlnaDms.dlnadmsAccessCheckSync(context, obj);
	}

	public int dlnadmsAddDmsCallback(Object obj) {
		return mDlnaDms.dlnadmsAddDmsCallback(obj);
	}

	public int dlnadmsAddDmsSearchCallback(Object obj) {
		return mDlnaDms.dlnadmsAddDmsSearchCallback(obj);
	}

	public void dlnadmsRemoveDmsCallback() {
		mDlnaDms.dlnadmsRemoveDmsCallback();
	}


	public void removeDmsSearchCallback() {
		mDlnaDms.dlnadmsRemoveDmsSearchCallback();
	}

	public int initialize(String path, String rootPath, String format) {
		return mDlnaDms.dlnadmsInitialize(path, rootPath, format);
	}

	public int start() {
		return mDlnaDms.dlnadmsStart();
	}

	public int stop() {
		return mDlnaDms.dlnadmsStop();
	}

	public int getStatus() {
		return mDlnaDms.dlnadmsGetStatus();
	}

	public String getFN() {
		return mDlnaDms.dlnadmsGetFN();
	}

	public int setFN(String friendlyName) {
		return mDlnaDms.dlnadmsSetFN(friendlyName);
	}
	
	public int setFixedContainerName(String id, String name) {
		return mDlnaDms.dlnadmsSetFixedContainerName(id, name);
	}

	public String getUDN() {
		return mDlnaDms.dlnadmsGetUDN();
	}

	public int setUDN(String uuid) {
		return mDlnaDms.dlnadmsSetUDN(uuid);
	}

	public String getNwIf() {
		return mDlnaDms.dlnadmsGetNwIf();
	}

	public int setNwIf(String networkIF) {
		return mDlnaDms.dlnadmsSetNwIf(networkIF);
	}
	
	/**
	 * mode and index are forwarded without the range checks that the renderer service's binder
	 * performs.
	 */
	public int getClientCount(final int mode) {
		return mDlnaDms.dlnadmsGetClientCount(mode);
	}

	public ClientInfo getClientInfo(final int mode, final int index) {
		return mDlnaDms.dlnadmsGetClientInfo(mode, index);
	}

	public int addClient(ClientInfo clientInfo) {
		return mDlnaDms.dlnadmsAddClient(clientInfo);
	}

	public int removeClient(ClientInfo clientInfo) {
		return mDlnaDms.dlnadmsRemoveClient(clientInfo);
	}

	public int updateClient(ClientInfo clientInfo) {
		return mDlnaDms.dlnadmsUpdateClient(clientInfo);
	}
	
	public int getRegMode() {
		return mDlnaDms.dlnadmsGetRegMode();
	}

	public void setRegMode(final int mode) {
		mDlnaDms.dlnadmsSetRegMode(mode);
	}

	public int setProperty(String name, String value) {
		return mDlnaDms.dlnadmsSetProperty(name, value);
	}
	
	public int setXAvServerInfo(String procClass, String deviceId, String token, String udn, String address){
		return mDlnaDms.dlnadmsSetXAvServerInfo(procClass, deviceId, token, udn, address);
	}
	
	public void updateID() {
		mDlnaDms.dlnadmsUpdateID();
	}
	
	public int setCDSObject(Object obj) {
		return mDlnaDms.dlnadmsSetCDSObject(obj);
	}
}
