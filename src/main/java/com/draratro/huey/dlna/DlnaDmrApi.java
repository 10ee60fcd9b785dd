package com.draratro.huey.dlna;

/**
 * The class calls native DLNA DMR methods of the huey library.
 */
final class DlnaDmrApi {

	/** Logger tag. */
	private static final String TAG = "Huey"; //$NON-NLS-1$
	/** Name of native library. */
	private static final String LIB_HUEY = "huey"; //$NON-NLS-1$

	/**
	 * The single instance is built during class initialization. Its constructor loads the native
	 * library, so a missing library fails class initialization and leaves the class unusable in
	 * this process.
	 */
	private static final DlnaDmrApi INSTANCE;
	/**
	 * This is static but assigned by the constructor. The constructor runs once, from the static
	 * block, so this holds the only JNI wrapper.
	 */
	private static DlnaDmrJni sDlnaDmr;
	
	static {
		INSTANCE = new DlnaDmrApi();
	}

	private DlnaDmrApi() {
		// The library must be loaded before any native method of DlnaDmrJni is called, so this
		// comes before the wrapper is created.
		System.loadLibrary(LIB_HUEY);
		sDlnaDmr = new DlnaDmrJni();
	}

	public static DlnaDmrApi getInstance() {
		return INSTANCE;
	}

	/** Access control list modes accepted by the native layer. */
	private boolean isAllowedMode(int mode) {
		// These are the modes accepted by the client-list queries. setRegMode has its own narrower
		// check of 0 and 1.
		switch (mode) {
		case ClientInfo.ACCESS_MODE_ALLOWED:
		case ClientInfo.ACCESS_MODE_PENDING:
		case ClientInfo.ACCESS_MODE_DENIED:
		case ClientInfo.ACCESS_MODE_ALL:
			return true;
		}
		return false;
	}

	// /////////////////////////////////////
	// Native methods

	/**
	 * Checks whether a client application is allowed to control the device.
	 * @param appName Client application name
	 * @param pid Client application PID
	 * @return result of the native check; -1 if an argument is null
	 */
	public int accessCheckSync(Object appName, Object pid) {
		// Null arguments return -1 here and are never passed to native code.
		if (appName == null) {
			return -1;
		}
		if (pid == null) {
			return -1;
		}

		return sDlnaDmr.dlnadmrAccessCheckSync(appName, pid);
	}

	/**
	 * Registers a callback object.
	 * @param callback Callback object
	 * @return 0 on success; -1 on failure
	 */
	public int addCallback(Object callback) {
		if (callback == null) {
			return -1;
		}
		return sDlnaDmr.dlnadmrAddCallback(callback);
	}

	/**
	 * Add to access control list.
	 * @param info Client information
	 * @return 0 on success; -1 on failure
	 */
	public int addClient(ClientInfo info) {
		if (info == null) {
			return -1;
		}
		return sDlnaDmr.dlnadmrAddClient(info);
	}

	/** Finalizes the native DMR. */
	public void finalize() {
		// This overrides Object.finalize, so it is also the method the runtime calls if the
		// instance is ever collected.
		sDlnaDmr.dlnadmrFinalize();
		return;
	}

	/**
	 * Gets the number of entries registered in access control list.
	 * @param mode Access control list
	 */
	public int getClientCount(int mode) {
		// Unlisted modes return -1 without a native call.
		if (!isAllowedMode(mode)) {
			return -1;
		}
		return sDlnaDmr.dlnadmrGetClientCount(mode);
	}

	/**
	 * Gets the entries registered in the access control list.
	 * @param mode Access control list
	 * @param index List index number to be acquired
	 * @return Information stored at list index number
	 */
	public ClientInfo getClientInfo(int mode, int index) {
		if (!isAllowedMode(mode)) {
			return null;
		}
		// The index is not range-checked here; it is passed straight to native code.
		return sDlnaDmr.dlnadmrGetClientInfo(mode, index);
	}

	/**
	 * Gets the device friendly name.
	 */
	public String getFN() {
		return sDlnaDmr.dlnadmrGetFN();
	}
	
	/** Get last access control point notify info. */
	public HueyNacAccessNotifyInfo getLastAccessControlPoint() {
		return sDlnaDmr.dlnadmrGetLastAccessControlPoint();
	}

	/**
	 * Gets network interface name.
	 * @return Network interface name
	 */
	public String getNwIf() {
		return sDlnaDmr.dlnadmrGetNwIf();
	}

	/**
	 * Gets the access control mode.
	 */
	public int getRegMode() {
		return sDlnaDmr.dlnadmrGetRegMode();
	}

	/**
	 * Gets the state variable set in the instance specified by state variable
	 * classification and instance ID. <br/>
	 * @param svc State variable classification (0 or 1)
	 * @param instanceID Instance ID
	 * @return State variables
	 */
	public StateVar[] getStateVariables(int svc, int instanceID) {
		// Only classifications 0 and 1 reach native code. Any other value returns null.
		if (svc != 0
				&& svc != 1) {
			return null;
		}
		return sDlnaDmr.dlnadmrGetStateVariables(svc, instanceID);
	}

	/**
	 * Gets current status.
	 */
	public int getStatus() {
		return sDlnaDmr.dlnadmrGetStatus();
	}

	/**
	 * Gets the device UDN.
	 * 
	 * @return UDN of the device
	 */
	public String getUDN() {
		return sDlnaDmr.dlnadmrGetUDN();
	}

	/**
	 * Creates setup resources.
	 * @param deviceType Device type
	 * @param iconPath Path of directory that stores device icon
	 * @param deviceConfigDir Path of directory that stores device configuration
	 * @return 0 on success; -1 on failure
	 */
	public int initialize(String deviceType, String iconPath,
			String deviceConfigDir) {
		// Blank or whitespace-only device types are rejected. iconPath and deviceConfigDir pass
		// through unchecked, including null.
		if (deviceType == null || deviceType.trim().length() == 0) {
			return -1;
		}

		return sDlnaDmr.dlnadmrInitialize(deviceType, iconPath, deviceConfigDir);
	}

	/**
	 * Notifies Media Renderer that the contents have changed.
	 * @param instanceID Instance for which to notify
	 * @param info Notification contents
	 * @return 0 on success; -1 on failure
	 */
	public int notifyContentChanged(int instanceID, String info) {
		if (info == null || info.trim().length() == 0) {
			return -1;
		}
		return sDlnaDmr.dlnadmrNotifyContentChanged(instanceID, info);
	}

	/**
	 * Notifies the controller that an error occurred in the Media Renderer.
	 * @param instanceID Instance for which to notify
	 * @param error Error code
	 * @param info Error information
	 * @return 0 on success; -1 on failure
	 */
	public int notifyErrorOccurred(int instanceID, int error, String info) {
		// There are no argument checks, so a null info is forwarded as is. The native method is
		// spelled dlandmr and must stay so to keep its binding.
		return sDlnaDmr.dlandmrNotifyErrorOccurred(instanceID, error, info);
	}

	/**
	 * Notifies the controller that the playing of content has completed.
	 * @param instanceID Instance for which to notify
	 * @param info Notification contents
	 * @return 0 on success; -1 on failure
	 */
	public int notifyPlaybackCompleted(int instanceID, String info) {
		if (info == null || info.trim().length() == 0) {
			return -1;
		}
		return sDlnaDmr.dlnadmrNotifyPlaybackCompleted(instanceID, info);
	}

	/**
	 * Notifies the controller that the transport state has changed.
	 * @param instanceID Instance for which to notify
	 * @param state New transport state (0 to 6)
	 * @return 0 on success; -1 on failure
	 */
	public int notifyStateChanged(int instanceID, int state) {
		// The accepted range is 0 to 6 inclusive. For example, 7 or -1 returns -1 without a native
		// call.
		if (state < 0
				|| state > 6) {
			return -1;
		}
		return sDlnaDmr.dlnadmrNotifyStateChanged(instanceID, state);
	}

	/**
	 * Deletes the registered callback object.
	 * @return 0 on success; -1 on failure
	 */
	public int removeCallback() {
		return sDlnaDmr.dlnadmrRemoveCallback();
	}

	/**
	 * Deletes information from access control list.
	 * @param info Client information
	 * @return 0 on success; -1 on failure
	 */
	public int removeClient(ClientInfo info) {
		if (info == null) {
			return -1;
		}
		return sDlnaDmr.dlnadmrRemoveClient(info);
	}

	/**
	 * Sets the device friendly name.
	 * @param friendlyName Device friendly name to set
	 * @return 0 on success; -1 on failure
	 */
	public int setFN(String friendlyName) {
		if (friendlyName == null || friendlyName.trim().length() == 0) {
			return -1;
		}
		return sDlnaDmr.dlnadmrSetFN(friendlyName);
	}

	/**
	 * Sets network interface name.
	 * 
	 * @param iface Network interface name
	 * @return 0 on success; -1 on failure
	 */
	public int setNwIf(String iface) {
		if (iface == null || iface.trim().length() == 0) {
			return -1;
		}
		return sDlnaDmr.dlnadmrSetNwIf(iface);
	}

	/**
	 * Sets runtime device information property.
	 * @param property Property type to set
	 * @param value Property value
	 * @return 0 on success; -1 on failure
	 */
	public int setProperty(String property, String value) {
		// Property and value are forwarded without checks, including null.
		return sDlnaDmr.dlnadmrSetProperty(property, value);
	}

	/**
	 * Sets access control mode.
	 * @param mode Access control mode (0 or 1)
	 * @return 0 on success; -1 on failure
	 */
	public int setRegMode(int mode) {
		if (mode != ClientInfo.REGISTER_MODE_AUTO
				&& mode != ClientInfo.REGISTER_MODE_MANUAL) {
			return -1;
		}
		return sDlnaDmr.dlnadmrSetRegMode(mode);
	}

	/**
	 * Sets the device UDN.
	 * @param udn Device UDN to be set
	 * @return 0 on success; -1 on failure
	 */
	public int setUDN(String udn) {
		if (udn == null || udn.trim().length() == 0) {
			return -1;
		}
		return sDlnaDmr.dlnadmrSetUDN(udn);
	}

	/**
	 * Starts DMR.
	 * @return 0 on success; -1 on failure
	 */
	public int start() {
		return sDlnaDmr.dlnadmrStart();
	}

	/**
	 * Stops DMR.
	 * @return 0 on success; -1 on failure
	 */
	public int stop() {
		return sDlnaDmr.dlnadmrStop();
	}

	/**
	 * Updates access control list entry information.
	 * @param info Client information
	 * @return 0 on success; -1 on failure
	 */
	public int updateClient(ClientInfo info) {
		if (info == null) {
			return -1;
		}
		return sDlnaDmr.dlnadmrUpdateClient(info);
	}

	/**
	 * Updates the status of the client application.
	 * @param name Client application name
	 * @param status Status to update
	 * @return 0 on success; -1 on failure
	 */
	public int updateStatus(Object name, Object status) {
		// Only status is checked. A null name is forwarded to native code.
		if (status == null) {
			return -1;
		}
		return sDlnaDmr.dlnadmrUpdateStatus(name, status);
	}
}
