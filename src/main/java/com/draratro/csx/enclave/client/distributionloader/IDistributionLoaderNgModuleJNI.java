package com.draratro.csx.enclave.client.distributionloader;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IDistributionLoaderNgModuleJNI {
  public final static native void delete_DistributionLoaderNg(long pointer);
}
