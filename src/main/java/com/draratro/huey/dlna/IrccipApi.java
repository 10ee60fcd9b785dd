/*
 * A singleton that wraps the native IrccipJni calls. It loads the native library named huey while
 * the class initializes INSTANCE. Most methods pass straight through to native code. Several first
 * check their arguments and return -1 (or null for getClientInfo) without any native call when a
 * required object is null, a string is null or blank, or a mode is not one of the allowed
 * constants.
 */
package com.draratro.huey.dlna;

final class IrccipApi {
	private static final String LIB_HUEY = "huey";
	/**
	 * Assigned only in the constructor, which runs once during class initialization, so the
	 * library is always loaded before any native call.
	 */
	private static IrccipJni sIrcc;

	private static final java.lang.String TAG = "Huey";

	private static final IrccipApi INSTANCE = new IrccipApi();

	private IrccipApi() {
		System.loadLibrary(LIB_HUEY);
		sIrcc = new IrccipJni();
	}

	public static IrccipApi getInstance() {
		return INSTANCE;
	}

	/**
	 * Accepts only the four ClientInfo access modes: allowed, pending, denied and all.
	 */
	private boolean isAllowedMode(int mode) {
		return (mode == ClientInfo.ACCESS_MODE_ALLOWED) || (mode == ClientInfo.ACCESS_MODE_PENDING) || (mode == ClientInfo.ACCESS_MODE_DENIED) || (mode == ClientInfo.ACCESS_MODE_ALL);
	}

	public int accessCheckSync(Object accessCheckInfo, Object clientParameter) {
		if (accessCheckInfo == null) {
			return -1;
		}
		if (clientParameter == null) {
			return -1;
		}
		return sIrcc
				.irccipAccessCheckSync(accessCheckInfo, clientParameter);
	}

	public int addClient(ClientInfo clientInfo) {
		if (clientInfo == null) {
			return -1;
		}
		return sIrcc.irccipAddClient(clientInfo);
	}

	public int fin() {
		Log.d(TAG, "IrccpApi#fin() called");
		return sIrcc.irccipFinalize();
	}

	public int getClientCount(int clientMode) {
		if (!isAllowedMode(clientMode)) {
			return -1;
		}
		return sIrcc.irccipGetClientCount(clientMode);
	}

	/**
	 * Only the mode is checked; the index goes to native code as given.
	 */
	public ClientInfo getClientInfo(int clientType, int index) {
		if (!isAllowedMode(clientType)) {
			return null;
		}
		return sIrcc.irccipGetClientInfo(clientType, index);
	}

	public String getFN() {
		return sIrcc.irccipGetFN();
	}

	public String getNwIf() {
		return sIrcc.irccipGetNwIf();
	}

	public int getPluginInfo() {
		Log.d(TAG, "IrccpApi#getPluginInfo() called");
		return sIrcc.irccipGetPluginInfo();
	}

	public int getRegMode() {
		return sIrcc.irccipGetRegMode();
	}

	public int getStatus() {
		return sIrcc.irccipGetStatus();
	}

	public String getUDN() {
		return sIrcc.irccipGetUDN();
	}

	/**
	 * A null or whitespace-only plugin name is rejected; permission and param are passed on even
	 * when null.
	 */
	public int init(String pluginName, String permission, String param) {
		if ((pluginName == null) || (pluginName.trim().length() == 0)) {
			return -1;
		}
		return sIrcc
				.irccipInitialize(pluginName, permission, param);
	}

	public int removeClient(ClientInfo clientInfo) {
		if (clientInfo == null) {
			return -1;
		}
		return sIrcc.irccipRemoveClient(clientInfo);
	}

	public int sendIrcc(String name, String value) {
		Log.d(TAG, "IrccpApi#sendIrcc() called");
		return sIrcc.irccipSendIrcc(name, value);
	}

	public int setFN(String fn) {
		if ((fn == null) || (fn.trim().length() == 0)) {
			return -1;
		}
		return sIrcc.irccipSetFN(fn);
	}

	public int setNwIf(String nwIf) {
		if ((nwIf == null) || (nwIf.trim().length() == 0)) {
			return -1;
		}
		return sIrcc.irccipSetNwIf(nwIf);
	}

	public int setRegMode(int regMode) {
		// Any value other than the auto and manual register modes gets -1 without a native call.
		if ((regMode != ClientInfo.REGISTER_MODE_AUTO) && (regMode != ClientInfo.REGISTER_MODE_MANUAL)) {
			return -1;
		}
		return sIrcc.irccipSetRegMode(regMode);
	}

	public int setUDN(String udn) {
		if ((udn == null) || (udn.trim().length() == 0)) {
			return -1;
		}
		return sIrcc.irccipSetUDN(udn);
	}

	public int start() {
		Log.d(TAG, "IrccpApi#start() called");
		return sIrcc.irccipStart();
	}

	public int stop() {
		Log.d(TAG, "IrccpApi#stop() called");
		return sIrcc.irccipStop();
	}

	public int updateClient(ClientInfo clientInfo) {
		if (clientInfo == null) {
			return -1;
		}
		return sIrcc.irccipUpdateClient(clientInfo);
	}

	public int updateStatus(Object status) {
		// The status object is passed to native code as is; only null is rejected here.
		if (status == null) {
			return -1;
		}
		return sIrcc.irccipUpdateStatus(status);
	}
}
