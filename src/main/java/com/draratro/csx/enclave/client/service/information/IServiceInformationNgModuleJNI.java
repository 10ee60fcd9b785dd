package com.draratro.csx.enclave.client.service.information;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IServiceInformationNgModuleJNI {
  public final static native void delete_ServiceInformationNg(long pointer);
}
