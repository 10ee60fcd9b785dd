package com.draratro.csx.enclave;

import android.content.Context;

import org.json.JSONObject;

public class EnclaveSystem {
  static {
		// Loaded when the class is initialized so the JNI call below can resolve; a missing
		// library fails at first use of this class.
		System.loadLibrary("enclave_wrapper_jni");
	}

  /**
   * Initializes Enclave SDK.
   *
   * @param initializeOptions The initialize options
   * @param context           The Context
   * @return The status code
   */
	public static int initialize(JSONObject initializeOptions, Context context) {
		return EnclaveSystemModuleJNI.EnclaveSystem_initialize(initializeOptions, context);
	}

  /**
   * The state of the Enclave SDK: UNINITIALIZED until initialize has succeeded.
   */
	public enum Status {
		UNINITIALIZED,
		INITIALIZED
	}

  /**
   * Returns the state of the Enclave SDK.
   *
   * @return The status
   */
	public static Status getStatus() {
		return EnclaveSystemModuleJNI.EnclaveSystem_isInitialized() ? Status.INITIALIZED : Status.UNINITIALIZED;
	}

}
