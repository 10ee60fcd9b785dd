package com.draratro.csx.enclave.client.metafront2;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IMetaFront2ModuleJNI {
  public final static native void delete_MetaFront2(long pointer);
}
