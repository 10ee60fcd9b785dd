/*
 * Tracks the media-server status and the last access-check and access-notify requests, handing the
 * requests to a plugin class. updateStatus stores the status and broadcasts its text under
 * DMS_STATUS_CHANGED with extra dms_status. The access methods store their argument, then call
 * accessCheck or deviceNotify on a plugin class loaded from the path and class name DlnaDmsService
 * gives, returning -1 when it cannot be loaded.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the DMS status and forwards access information to the plugin class.
 * @hide
 */
class DmsStatusCallback {
    
    static final int DMS_STATUS = 0;
    static final int ACCESS_CHECK = 1;
    static final int ACCESS_NOTIFY = 2;
    
    private static final String TAG = "Huey";
    
    private static Class<?> sPluginClass;
        
    private int mStatus;
    private HueyNacAccessCheckInfo mAccessCheckInfo;
    private HueyNacAccessNotifyInfo mAccessNotifyInfo;
    
    /**
     * Only ERROR and RUNNING get their own text; every other value maps to STOPPED, and the result
     * is logged on each call.
     */
    public String getStatusString() {
        String ret;
        switch (mStatus) {
        case DlnaDmsService.ERROR:
            ret = "ERROR";
            break;
        case DlnaDmsService.RUNNING:
            ret = "RUNNING";
            break;
        default:
            ret = "STOPPED";
            break;
        }
        
        Log.d(TAG, "DMS Status: " + ret);
        return ret;
    }
    
    public int updateStatus(Context context, int status) {
        // Set before broadcasting because getStatusString reads the field to build the extra; the
        // argument is returned unchanged.
        mStatus = status;
        Intent intent = new Intent("com.draratro.huey.dlna.DMS_STATUS_CHANGED");
        intent.putExtra("dms_status", getStatusString());
        context.sendBroadcast(intent);
        return status;
    }

    public int updateAccessCheckInfo(Context context, HueyNacAccessCheckInfo accessCheckInfo) {
        // Stored before the plugin lookup, so the field holds this request even when -1 comes
        // back.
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

        // deviceNotify receives six values through invokeMethod2, a different helper from the
        // ten-value accessCheck call.
        return HueyDLL.invokeMethod2(context, plugin, "deviceNotify",
                accessNotifyInfo.getAccessLayer(),
                accessNotifyInfo.getAccessStatus(), 
                accessNotifyInfo.getAvClientInfo(), 
                accessNotifyInfo.getPhysicalUnitInfo(), 
                accessNotifyInfo.getClientMacAddress(),
                accessNotifyInfo.getClientIpAddress());

    }

    private static Class<?> checkClass(Context context) {
        
        // Cached only after a successful load and then reused. This cache is separate from the one
        // in DmsAccessCheckCallback, so both may load the same class from the path DlnaDmsService
        // gives.
        if(sPluginClass != null) return sPluginClass;
        
        // Error if there is no plugin APK path.
        final String apkPath = DlnaDmsService.getPluginApkPath();

        if (apkPath == null) {
            return null;
        }

        // Error if there is no plugin Class.
        final String className = DlnaDmsService.getPluginClassName();
        if (className == null) {
            return null;
        }

        final Class<?> cls = HueyDLL.loadClass(context, apkPath, className);
        if(cls == null) return null;
        sPluginClass = cls;
        
        return cls;

    }
}
