package com.draratro.csx.enclave.http;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class JniConnectionStateProxyModuleJNI {
  public final static native boolean JniConnectionStateProxy_isCancelled(long pointer, JniConnectionStateProxy proxy);
  public final static native void delete_JniConnectionStateProxy(long pointer);
}
