package com.draratro.csx.enclave.client;

public class EnclaveClientLibraryNg {
	static {
		System.loadLibrary("enclave_wrapper_jni");
	}

	/**
	 * Creates a Enclave SDK instance.
	 * <p>
	 * Use the releaseWrapper() method to release the instance.
	 * 
	 * @param describe
	 *            instance description passed to the native library
	 * @return the instance; null if creation has failed
	 */
	public static IEnclaveWrapperNg createWrapper(String describe) {
		// native implementation returns 0 if failed to create instance
		long rawPtr = EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_createWrapper(describe);
		
		// The native call returns 0 when it fails to create the instance.
		if (rawPtr == 0) {
			return null;
		}
		
		// Created with ownsNative false, so destroy and finalize never delete the native object;
		// it has to be freed with releaseWrapper.
		return new EnclaveWrapperNg(rawPtr, false);
	}

	/**
	 * Releases the Enclave SDK instance.
	 * 
	 * @param wrapper
	 *            the Enclave SDK instance
	 */
	public static void releaseWrapper(IEnclaveWrapperNg wrapper) {
		// The cast throws ClassCastException for any other IEnclaveWrapperNg implementation; a
		// null wrapper gives pointer 0.
		long rawPtr = EnclaveWrapperNg.getNativePointer((EnclaveWrapperNg) wrapper);
		EnclaveClientLibraryNgModuleJNI.EnclaveClientLibraryNg_releaseWrapper(rawPtr, wrapper);
	}

}
