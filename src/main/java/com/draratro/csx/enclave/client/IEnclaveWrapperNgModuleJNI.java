/*
 * Static native entry points of an EnclaveWrapperNg: every member but delete takes the native
 * pointer together with its Java wrapper. Most return an int result, getApi returns a long, and
 * delete returns nothing.
 */
package com.draratro.csx.enclave.client;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IEnclaveWrapperNgModuleJNI {
  public final static native int EnclaveWrapperNg_exit(long pointer, EnclaveWrapperNg wrapper);
  public final static native int EnclaveWrapperNg_setApiKey(long pointer, EnclaveWrapperNg wrapper, String apiKey);
  public final static native int EnclaveWrapperNg_init(long pointer, EnclaveWrapperNg wrapper, String initializeOptions, Object reserved);
  public final static native int EnclaveWrapperNg_getInfo(long pointer, EnclaveWrapperNg wrapper, String[] info);
  public final static native int EnclaveWrapperNg_registerAnonymous(long pointer, EnclaveWrapperNg wrapper);
  public final static native long EnclaveWrapperNg_getApi(long pointer, EnclaveWrapperNg wrapper, int apiType);
  /**
   * Takes only the pointer, with no wrapper, as the release call for that native object.
   */
  public final static native void delete_EnclaveWrapperNg(long pointer);
}
