/*
 * Declares native entry points for the client-side DLNA layer: starting with a callback and port,
 * configuration setters, per-device queries keyed by UDN, device list refreshes, event
 * subscription, and database access through long handles. No Java state is kept; each call goes
 * straight to native code and its result is returned unchanged.
 */
package com.draratro.huey.dlna;

class DlnaJni {
    
    public native int dlnaStart(Object cb, int port);
    public native int dlnaStop();
    
    public native int dlnaSetNwInterface(String nwInterface);
    public native int dlnaSetXAvClientInfo(String deviceId,
            String deviceType, String friendlyName, String manufacturer, String modelName);

    public native int dlnaSetXAvPhysicalUnitInfo(String physicalUnitId, String physicalUnitType);
    public native int dlnaSetDbDir(String dbDir);
    
    public native int dlnaSetEventPort(int upnpPort, int httpPort);
    public native int dlnaSetSoapNum(int soapNum);
    public native int dlnaSetProperty(String ifName, String val);

    public native int dlnaIsExistServer(String udn);
    public native String[] dlnaGetActions(String udn, int usi);
    public native ProtocolInfo dlnaGetProtocolInfo(String udn);
    public native StateVariables dlnaGetStateVariables(String udn, int usi);
    public native String[] dlnaGetServices(String udn);
    public native String[] dlnaGetSortCapabilities(String udn);
    public native String[] dlnaGetSearchCapabilities(String udn);
    public native int dlnaGetLastError(String udn);
    public native String dlnaGetLastErrorMsg(String udn);
    public native DeviceMetadata dlnaGetDeviceMetadata(String udn);
    public native int dlnaSubscribe(String udn, String eventurl);
    public native int dlnaUnsubscribe(int usi);
    public native int dlnaUpdateDeviceList(Object cb);
    /**
     * The Clear and plain Refresh variants share one signature (callback, timeout, usnList), so
     * choosing the wrong variant is not caught at compile time.
     */
    public native int dlnaClearAndRefreshDeviceList(Object cb, int timeout, String usnList);
    public native int dlnaClearAndRefreshDmsList(Object cb, int timeout, String usnList);
    public native int dlnaClearAndRefreshDmrList(Object cb, int timeout, String usnList);
    public native int dlnaRefreshDeviceList(Object cb, int timeout, String usnList);
    public native int dlnaRefreshDmsList(Object cb, int timeout, String usnList);
    public native int dlnaRefreshDmrList(Object cb, int timeout, String usnList);
    public native int dlnaNotifyGenaEvents(Object svcList);
    
    public native int dlnaClearColumnCache(String udn);
    public native int dlnaCloseDatabase(long dbHandle);
    /**
     * The close, transaction, browse and search calls below each take a long dbHandle; the Java
     * side performs no check on its value.
     */
    public native long dlnaGetWritableDatabase(String udn, Object openOption);
    public native int dlnaBeginTransaction(long dbHandle);
    public native int dlnaEndTransaction(long dbHandle);
    /**
     * Argument order differs from dlnaSearch: here filter comes before startingIndex, and
     * projection sits between startingIndex and requested. Several Strings and ints sit side by
     * side, so a swapped argument still compiles.
     */
    public native BrowseResult dlnaBrowse(long dbHandle, String criteria,
            String filter, int startingIndex, String projection,
            int requested, int direction, String orderBy);
    
    public native BrowseResult dlnaSearch(long dbHandle, String criteria, String criteria2,
            String filter, String criteria3, int startingIndex,
            int requested, String projection);
    
    public native int dlnaIoctl(int id, int flags);
    public native int dlnaGetSystemUpdateID(String udn);
}
