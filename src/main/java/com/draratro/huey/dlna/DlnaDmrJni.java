/*
 * Declares the JNI entry points that the huey native library implements; Java holds no state here,
 * and every method returns whatever the native code produces. DlnaDmrApi loads the library before
 * it creates its single instance of this class, so native calls only succeed after that load, and
 * it screens most arguments before forwarding.
 */
package com.draratro.huey.dlna;

/**
 * Native DLNA DMR methods implemented in the huey library.
 */
class DlnaDmrJni {
	/**
	 * Both arguments are plain Objects, so their real types are not checked in Java; DlnaDmrApi
	 * only rejects null before calling.
	 */
	public native int dlnadmrAccessCheckSync(Object appName, Object pid);

	public native int dlnadmrAddCallback(Object callback);

	public native int dlnadmrAddClient(ClientInfo info);

	public native int dlnadmrFinalize();

	public native int dlnadmrGetClientCount(int mode);

	public native ClientInfo dlnadmrGetClientInfo(int mode, int index);

	public native String dlnadmrGetFN();
	
	public native HueyNacAccessNotifyInfo dlnadmrGetLastAccessControlPoint();

	public native String dlnadmrGetNwIf();

	public native int dlnadmrGetPluginInfo();

	public native int dlnadmrGetRegMode();

	/**
	 * DlnaDmrApi passes only svc values of 0 or 1 and returns null for any other value.
	 */
	public native StateVar[] dlnadmrGetStateVariables(int svc, int instanceID);

	public native int dlnadmrGetStatus();

	public native String dlnadmrGetUDN();

	public native int dlnadmrInitialize(String deviceType, String iconPath,
			String deviceConfigDir);

	public native int dlnadmrNotifyContentChanged(int instanceID, String info);

	public native int dlandmrNotifyErrorOccurred(int instanceID, int error,
			String info);

	public native int dlnadmrNotifyPlaybackCompleted(int instanceID, String info);

	/**
	 * DlnaDmrApi lets through only states 0 to 6, so 7 or -1 never reach this method.
	 */
	public native int dlnadmrNotifyStateChanged(int instanceID, int state);

	public native int dlnadmrRemoveCallback();

	public native int dlnadmrRemoveClient(ClientInfo info);

	public native int dlnadmrSetFN(String friendlyName);

	public native int dlnadmrSetNwIf(String iface);

	public native int dlnadmrSetProperty(String property, String value);

	public native int dlnadmrSetRegMode(int mode);

	public native int dlnadmrSetUDN(String udn);

	public native int dlnadmrStart();

	public native int dlnadmrStop();

	public native int dlnadmrUpdateClient(ClientInfo info);

	public native int dlnadmrUpdateStatus(Object appName, Object status);
}
