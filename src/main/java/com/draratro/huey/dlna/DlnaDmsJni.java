/*
 * Declares native entry points for a media-server layer: setup from a network interface, friendly
 * name and UDN, callback registration, start and stop, client bookkeeping and property setting.
 * The class holds no Java state, and every method is a native instance method. Each call needs an
 * instance and a registered native implementation, or it fails with UnsatisfiedLinkError.
 */
package com.draratro.huey.dlna;

class DlnaDmsJni {
    
    public native int dlnadmsInitialize(String networkIf, String friendlyName, String udn);
    public native int dlnadmsAddDmsCallback(Object dmsAddCallback);
    public native int dlnadmsAddDmsSearchCallback(Object dmsAddCallback);
    public native String dlnadmsGetNwIf();
    public native String dlnadmsGetFN();
    public native String dlnadmsGetUDN();
    public native int dlnadmsSetNwIf(String value);
    public native int dlnadmsSetFN(String value);
    public native int dlnadmsSetUDN(String value);
    public native int dlnadmsGetStatus();
    public native int dlnadmsSetFixedContainerName(String fcname, String name);
    public native int dlnadmsSetCDSObject(Object value);
    public native int dlnadmsStart();
    public native int dlnadmsStop();
    public native int dlnadmsRemoveDmsCallback();
    public native int dlnadmsRemoveDmsSearchCallback();
    public native int dlnadmsFinalize();
    public native int dlnadmsAddClient(ClientInfo info);
    public native int dlnadmsRemoveClient(ClientInfo info);
    public native int dlnadmsSetXAvServerInfo(String AvServerTypeIn, String UdnIn, String DlnaDocIn, String CapsIn, String AcList);
    public native void dlnadmsSetRegMode (int method);
    public native int dlnadmsGetRegMode();
    /**
     * Both arguments are typed Object, so the compiler checks nothing about them; a wrong type
     * shows up only inside the native code.
     */
    public native int dlnadmsUpdateDmsStatus(Object objIn, Object objOut);
    public native void dlnadmsUpdateID();
    public native int dlnadmsAccessCheckSync(Object objIn, Object objOut);
    public native int dlnadmsUpdateClient(ClientInfo info);
    public native int dlnadmsGetClientCount(int format);
    public native ClientInfo dlnadmsGetClientInfo(int index, int dlna_info);
    public native int dlnadmsSetProperty(String propertyName, String val);
}
