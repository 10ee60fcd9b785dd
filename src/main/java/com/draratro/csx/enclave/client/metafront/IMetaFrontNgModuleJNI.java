package com.draratro.csx.enclave.client.metafront;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IMetaFrontNgModuleJNI {
  public final static native void delete_MetaFrontNg(long pointer);
}
