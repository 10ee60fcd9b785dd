/*
 * Declares the native entry points that create and release a wrapper instance by raw pointer.
 */
package com.draratro.csx.enclave.client;

public class EnclaveClientLibraryNgModuleJNI {

  public final static native long EnclaveClientLibraryNg_createWrapper(String describe);
  public final static native void EnclaveClientLibraryNg_releaseWrapper(long pointer, IEnclaveWrapperNg wrapper);
}
