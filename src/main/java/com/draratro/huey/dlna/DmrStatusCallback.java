/*
 * Tracks the media-renderer status and the last access-check and access-notify requests, and hands
 * the requests to a plugin class. updateStatus stores the new status and broadcasts it as text
 * under the action DMR_STATUS_CHANGED with extra dmr_status. The two access methods store their
 * argument, then call accessCheck or deviceNotify on the plugin through HueyDLL. The plugin class
 * is loaded on first need from the path and class name DlnaDmrService gives, and kept in a static
 * field.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the DMR status and forwards access information to the plugin class.
 * @hide
 */
class DmrStatusCallback {
    
    static final int DMR_STATUS = 0;
    static final int ACCESS_CHECK = 1;
    static final int ACCESS_NOTIFY = 2;
    
    private static final String TAG = "Huey";
    
    private static Class<?> sPluginClass;
        
    private int mStatus;
    private HueyNacAccessCheckInfo mAccessCheckInfo;
    private HueyNacAccessNotifyInfo mAccessNotifyInfo;

    public int getStatus() {
        return mStatus;
    }

    /**
     * Only ERROR and RUNNING get their own text; every other value maps to STOPPED, and each call
     * logs the result.
     */
    public String getStatusString() {
        String ret;
        switch (mStatus) {
        case DlnaDmrService.ERROR:
            ret = "ERROR";
            break;
        case DlnaDmrService.RUNNING:
            ret = "RUNNING";
            break;
        default:
            ret = "STOPPED";
            break;
        }
        
        Log.d(TAG, "DMR Status: " + ret);
        return ret;
    }
    
    public HueyNacAccessCheckInfo getAccessCheckInfo() {
        return mAccessCheckInfo;
    }
    
    public HueyNacAccessNotifyInfo getAccessNotifyInfo() {
        return mAccessNotifyInfo;
    }
    
    public int updateStatus(Context context, int status) {
        // The field is set before the broadcast because getStatusString reads it to build the
        // extra.
        mStatus = status;
        Intent intent = new Intent("com.draratro.huey.dlna.DMR_STATUS_CHANGED");
        intent.putExtra("dmr_status", getStatusString());
        context.sendBroadcast(intent);
        return status;
    }

    public int updateAccessCheckInfo(Context context, HueyNacAccessCheckInfo accessCheckInfo) {
        // Stored before the plugin lookup, so getAccessCheckInfo reflects this request even when
        // -1 is returned for a missing plugin.
        mAccessCheckInfo = accessCheckInfo;

        // call plugin's accessCheck() with params.
        final Class<?> plugin = checkClass(context);
        // Error if there is no plugin class.
        if (plugin == null) return -1;

        return HueyDLL.invokeMethod1(context, plugin, "accessCheck",
                accessCheckInfo.getClientMacAddress(),
                accessCheckInfo.getClientIpAddress(),
                accessCheckInfo.getClientPort(),
                accessCheckInfo.getMethod(), 
                accessCheckInfo.getURI(), 
                accessCheckInfo.getLocalIpAddress(), 
                accessCheckInfo.getLocalPort(), 
                accessCheckInfo.isAccessFromLocal(), 
                accessCheckInfo.getAvClientInfo(), 
                accessCheckInfo.getPhysicalUnitInfo());

    }

    public int updateAccessNotifyInfo(Context context,
            HueyNacAccessNotifyInfo accessNotifyInfo) {
        mAccessNotifyInfo = accessNotifyInfo;

        // call plugin's deviceNotify() with params.
        final Class<?> plugin = checkClass(context);
        // Error if there is no plugin class.
        if (plugin == null) return -1;

        // Uses invokeMethod2 with six values, unlike the ten-value invokeMethod1 call for access
        // checks.
        return HueyDLL.invokeMethod2(context, plugin, "deviceNotify",
                accessNotifyInfo.getAccessLayer(),
                accessNotifyInfo.getAccessStatus(), 
                accessNotifyInfo.getAvClientInfo(), 
                accessNotifyInfo.getPhysicalUnitInfo(), 
                accessNotifyInfo.getClientMacAddress(),
                accessNotifyInfo.getClientIpAddress());

    }

    private static Class<?> checkClass(Context context) {
        
        // A class is cached only after a successful load. This cache is separate from the one in
        // DmrAccessCheckCallback, so each may load the plugin class on its own.
        if(sPluginClass != null) return sPluginClass;
        
        // Error if there is no plugin APK path.
        final String apkPath = DlnaDmrService.getPluginApkPath();

        if (apkPath == null) {
            return null;
        }

        // Error if there is no plugin Class.
        final String className = DlnaDmrService.getPluginClassName();
        if (className == null) {
            return null;
        }

        final Class<?> cls = HueyDLL.loadClass(context, apkPath, className);
        if(cls == null) return null;
        sPluginClass = cls;
        
        return cls;

    }
}
