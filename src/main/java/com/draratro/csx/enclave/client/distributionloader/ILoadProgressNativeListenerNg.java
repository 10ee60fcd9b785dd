/*
 * Java side of a native load-progress listener: subclasses override onFinished, onProgress and
 * onRetry to receive events, while the base methods forward to the native implementations. The
 * public constructor creates and owns a native listener, and release deletes it once.
 */
package com.draratro.csx.enclave.client.distributionloader;

import com.draratro.csx.enclave.proguard.Keep;

@Keep
public class ILoadProgressNativeListenerNg {
	protected boolean memOwned;

	/**
	 * Wraps an existing native listener without connecting it for callbacks.
	 */
	protected ILoadProgressNativeListenerNg(long pointer, boolean memoryOwned) {
		memOwned = memoryOwned;
		nativePointer = pointer;
	}

	public ILoadProgressNativeListenerNg() {
		this(ILoadProgressListenerNgModuleJNI.new_ILoadProgressNativeListenerNg(), true);
		// Connects only after this(...) has stored the address and ownership flag, because both
		// are passed to native code.
		ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_director_connect(this, nativePointer, memOwned, true);
	}

	public synchronized void release() {
		if (nativePointer != 0) {
			if (memOwned) {
				memOwned = false;
				ILoadProgressListenerNgModuleJNI.delete_ILoadProgressNativeListenerNg(nativePointer);
			}

			nativePointer = 0;
		}
	}

	public void onFinished(String name, String tmp_path, int err_code) {
		ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_onFinished(nativePointer, this, name, tmp_path, err_code);
	}

	public void onProgress(String name, String path, long bytes, long total) {
		ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_onProgress(nativePointer, this, name, path, bytes, total);
	}

	public void onRetry(String name, String tmp_path, int err_code) {
		ILoadProgressListenerNgModuleJNI.ILoadProgressNativeListenerNg_onRetry(nativePointer, this, name, tmp_path, err_code);
	}

	@Override
	protected void finalize() {
		release();
	}

	private long nativePointer;
}
