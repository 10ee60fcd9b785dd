/*
 * Native bindings for load-progress listeners: calls that create, delete and connect a native
 * listener and run its default callbacks, plus static entry points through which native code
 * reaches a Java listener object.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.proguard.Keep;

public class ILoadProgressListenerNgModuleJNI {
	public final static native long new_ILoadProgressNativeListenerNg();

	public final static native void delete_ILoadProgressNativeListenerNg(long jarg1);

	/**
	 * Links the Java object to its native counterpart so native code can call back into it through
	 * the static entry points below.
	 */
	public final static native void ILoadProgressNativeListenerNg_director_connect(ILoadProgressNativeListenerNg obj, long cptr, boolean mem_owner, boolean weak_global);

	public final static native void ILoadProgressNativeListenerNg_onFinished(long jarg1, ILoadProgressNativeListenerNg jarg1_, String jarg2, String jarg3, int jarg4);

	public final static native void ILoadProgressNativeListenerNg_onProgress(long jarg1, ILoadProgressNativeListenerNg jarg1_, String jarg2, String jarg3, long jarg4, long jarg5);

	public final static native void ILoadProgressNativeListenerNg_onRetry(long jarg1, ILoadProgressNativeListenerNg jarg1_, String jarg2, String jarg3, int jarg4);

	@Keep
	public static void SwigDirector_ILoadProgressNativeListenerNg_onFinished(ILoadProgressNativeListenerNg self, String modname, String new_path, int status) {
		self.onFinished(modname, new_path, status);
	}

	@Keep
	public static void SwigDirector_ILoadProgressNativeListenerNg_onProgress(ILoadProgressNativeListenerNg self, String name, String mod_kind_name, long actual_amount, long total_amount) {
		self.onProgress(name, mod_kind_name, actual_amount, total_amount);
	}

	@Keep
	public static void SwigDirector_ILoadProgressNativeListenerNg_onRetry(ILoadProgressNativeListenerNg self, String modname, String new_path, int status) {
		self.onRetry(modname, new_path, status);
	}

	private final static native void swig_module_init();

	static {
		// Runs when the class is initialized, so the native library must already be loaded or this
		// call fails with UnsatisfiedLinkError.
		swig_module_init();
	}
}
