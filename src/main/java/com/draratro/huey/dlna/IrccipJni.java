package com.draratro.huey.dlna;

/**
 * Bridge to the native IRCC-IP code. Every method is native, so the class has no Java logic of its
 * own. Any call made before the native library is loaded throws UnsatisfiedLinkError. The native
 * side binds each method by this class name, the method name and the parameter types. Renaming a
 * method, moving the package or changing a signature still compiles, but fails only when that
 * method is first called. ClientInfo and the Object parameters are handed to native code as given.
 */
class IrccipJni {

    /* --------- DLL Functions to be provided --------- */
    /**
     * Initialize IRCCIP.
     *
     * @param pluginPath Full path name of smp plugin
     * @param documentRoot DocumentRoot
     * @param udnBaseFormat UDNBaseFormat
     * @return int result code
     */
    public native int irccipInitialize(String pluginPath, String documentRoot, String udnBaseFormat);

    /**
     * Get IRCCIP Plugin information.
     *
     * @return int result code
     */
    public native int irccipGetPluginInfo();

    /**
     * Start IRCCIP for Android.
     *
     * @return int result code
     */
    public native int irccipStart();

    /**
     * Stop IRCCIP for Android.
     *
     * @return int result code
     */
    public native int irccipStop();

    /**
     * Finalize IRCCIP.
     *
     * @return int result code
     */
    public native int irccipFinalize();

    /**
     * Set friendly name.
     *
     * @param FriendlyName Friendly name
     * @return int result code
     */
    public native int irccipSetFN(String FriendlyName);

    /**
     * Set UDN.
     *
     * @param UDN UDN
     * @return int result code
     */
    public native int irccipSetUDN(String UDN);

    /**
     * Send requested IRCC command.
     *
     * @param irccCode IRCC code
     * @param remoteDeviceId Remote device Id
     * @return int result code
     */
    public native int irccipSendIrcc(String irccCode, String remoteDeviceId);

    /**
     * Get Client information.
     *
     * @param mode Filter mode
     * @param index Index of the client within the given mode
     * @return ClientInfo information of the client at the specified index
     */
    public native ClientInfo irccipGetClientInfo(int mode, int index);

    /**
     * Get number of Clients.
     *
     * @param filterType Filter type
     * @return int number of clients regitered
     */
    public native int irccipGetClientCount(int filterType);

    /**
     * Register host devices to Device.
     *
     * @param clientInfo ClientInfo Instance
     * @return int result code
     */
    public native int irccipAddClient(ClientInfo clientInfo);

    /**
     * Unregister host devices to Device.
     *
     * @param clientInfo ClientInfo Instance
     * @return int result code
     */
    public native int irccipRemoveClient(ClientInfo clientInfo);

    /**
     * Update ClientInfo.
     *
     * @param clientInfo ClientInfo Instance
     * @return int result code
     */
    public native int irccipUpdateClient(ClientInfo clientInfo);

    /**
     * IRCCService Registration mode.
     *
     * @return mode
     */
    public native int irccipGetRegMode();

    /**
     * IRCCService Registration mode.
     *
     * @param mode registration mode
     * @return int result code
     */
    public native int irccipSetRegMode(int mode);

    /**
     * Get network interface.
     *
     * @return String Network Interface specified
     */
    public native String irccipGetNwIf();

    /**
     * Set network interface.
     *
     * @param NwIf Network Interface to be set
     * @return int result code
     */
    public native int irccipSetNwIf(String NwIf);

    /**
     * Get friendly name
     *
     * @return String Friendly name
     */
    public native String irccipGetFN();

    /**
     * Get UDN
     *
     * @return String UDN
     */
    public native String irccipGetUDN();

    /**
     * Get IRCCIPDevice status
     *
     * @return IRCCIPDevice status
     */
    public native int irccipGetStatus();

    /**
     * Update IRCCIPDevice
     *
     * @param message IRCCIPDevice status update message
     * @return int result code
     */
    public native int irccipUpdateStatus(Object message);

    /**
     * Access control function
     *
     * @param context This context.
     * @param message IRCCIPDevice callback message
     * @return int result code
     */
    public native int irccipAccessCheckSync(Object context, Object message);
}
