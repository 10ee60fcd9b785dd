package com.draratro.csx.enclave.client.device.information;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IDeviceInformationNgModuleJNI {
  public final static native void delete_DeviceInformationNg(long pointer);
}
