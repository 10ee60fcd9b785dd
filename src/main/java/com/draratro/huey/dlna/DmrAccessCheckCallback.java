/*
 * Runs a synchronous access check by calling accessCheckSync on a plugin class loaded from the APK
 * path and class name that DlnaDmrService reports. The loaded class is cached in a static field
 * shared by all instances. When no class can be loaded, the result is -1.
 */
package com.draratro.huey.dlna;

import android.content.Context;

class DmrAccessCheckCallback {

    private static final String TAG = "Huey";
    
    /**
     * Set only after a successful load, so a failed load is retried on the next call. A successful
     * load is reused even if the path or class name later change.
     */
    private static Class<?> sPluginClass;

    private static final String ACCESS_CHECK_SYNC = "accessCheckSync";
    
    /**
     * The ten values taken from the info object are passed in this fixed order, and whatever
     * invokeMethod1 returns is passed back unchanged.
     */
    int accessCheckByJavaSyncMethod(Context context, HueyNacAccessCheckInfo hueyNacAccessCheckInfo) {

        final Class<?> plugin = checkClass(context);
        // Error if there is no plugin class.
        if (plugin == null) return -1;

        // call plugin's accessCheckSync().
        return HueyDLL.invokeMethod1(context, plugin, ACCESS_CHECK_SYNC,
                hueyNacAccessCheckInfo.getClientMacAddress(),
                hueyNacAccessCheckInfo.getClientIpAddress(),
                hueyNacAccessCheckInfo.getClientPort(),
                hueyNacAccessCheckInfo.getMethod(), 
                hueyNacAccessCheckInfo.getURI(), 
                hueyNacAccessCheckInfo.getLocalIpAddress(), 
                hueyNacAccessCheckInfo.getLocalPort(), 
                hueyNacAccessCheckInfo.isAccessFromLocal(), 
                hueyNacAccessCheckInfo.getAvClientInfo(), 
                hueyNacAccessCheckInfo.getPhysicalUnitInfo());
    }

    private static Class<?> checkClass(Context context) {
        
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
