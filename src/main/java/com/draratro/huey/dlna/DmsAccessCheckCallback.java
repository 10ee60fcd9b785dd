/*
 * Runs a synchronous access check by calling accessCheckSync on a plugin class loaded from the APK
 * path and class name that DlnaDmsService reports, returning -1 when no class can be loaded. The
 * class is cached in a static field of its own, separate from the caches in the DMR and DMS status
 * callbacks.
 */
package com.draratro.huey.dlna;

import android.content.Context;

class DmsAccessCheckCallback {
    
    private static final String TAG = "Huey";
    
    private static Class<?> sPluginClass;

    public int accessCheckByJavaSyncMethod(Context context, HueyNacAccessCheckInfo hueyNacAccessCheckInfo) {

        final Class<?> plugin = checkClass(context);
        // Error if there is no plugin class.
        if (plugin == null) return -1;

        // call plugin's accessCheckSync().
        return HueyDLL.invokeMethod1(context, plugin, "accessCheckSync",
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

        // Once a class is cached, it is reused even if the service later reports another path or
        // class name. Failed loads are not cached and are retried.
        if (sPluginClass != null) return sPluginClass;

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
        if (cls == null) return null;
        sPluginClass = cls;

        return cls;
    }
}
