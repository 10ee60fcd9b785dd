package com.draratro.csx.enclave.io;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class JniInputStreamProxyModuleJNI {
  public final static native int JniInputStreamProxy_read(long pointer, JniInputStreamProxy proxy, byte[] b, long length);
  public final static native void delete_JniInputStreamProxy(long pointer);
}
