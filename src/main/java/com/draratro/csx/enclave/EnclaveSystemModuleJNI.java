package com.draratro.csx.enclave;

import android.content.Context;
import org.json.JSONObject;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class EnclaveSystemModuleJNI {
  public final static native int EnclaveSystem_initialize(JSONObject initializeOptions, Context context);
  public final static native boolean EnclaveSystem_isInitialized();
}
