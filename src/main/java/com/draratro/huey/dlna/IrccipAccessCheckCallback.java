/*
 * Runs an access check by loading a plugin class, named by IrccipService from a plugin APK path,
 * through HueyDLL. It then invokes the class's accessCheckSync method with fields taken from a
 * HueyNacAccessCheckInfo. After the first successful load the class is cached in a static field.
 */
package com.draratro.huey.dlna;

import android.content.Context;

class IrccipAccessCheckCallback {
	private static final String ACCESS_CHECK_SYNC = "accessCheckSync";

	/**
	 * Stays null until a load succeeds, so a failed load is tried again on the next call.
	 */
	private static Class<?> sPluginClass;

	private static Class<?> checkClass(Context context) {
		if (sPluginClass != null) {
			return sPluginClass;
		}
		String pluginApkPath = IrccipService.getPluginApkPath();
		if (pluginApkPath == null) {
			return null;
		}
		String pluginClassName = IrccipService.getPluginClassName();
		if (pluginClassName == null) {
			return null;
		}
		Class<?> pluginClass = HueyDLL
				.loadClass(context, pluginApkPath, pluginClassName);
		if (pluginClass == null) {
			return null;
		}
		sPluginClass = pluginClass;
		return pluginClass;
	}

	int accessCheckByJavaSyncMethod(Context context, HueyNacAccessCheckInfo checkInfo) {
		// Returns -1 when the APK path or class name is null or loading fails; otherwise it
		// returns whatever invokeMethod1 returns.
		Class<?> pluginClass = checkClass(context);
		if (pluginClass == null) {
			return -1;
		}
		// The argument order must match the plugin method's parameter list; isAccessFromLocal is
		// boxed to a Boolean for the call.
		int result = HueyDLL.invokeMethod1(context, pluginClass,
				ACCESS_CHECK_SYNC,
						checkInfo.getClientMacAddress(),
						checkInfo.getClientIpAddress(),
						checkInfo.getClientPort(), checkInfo.getMethod(),
						checkInfo.getURI(), checkInfo.getLocalIpAddress(),
						checkInfo.getLocalPort(),
						Boolean.valueOf(checkInfo.isAccessFromLocal()),
						checkInfo.getAvClientInfo(),
						checkInfo.getPhysicalUnitInfo());
		return result;
	}

}
