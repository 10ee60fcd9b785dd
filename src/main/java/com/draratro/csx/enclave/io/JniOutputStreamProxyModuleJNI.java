package com.draratro.csx.enclave.io;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class JniOutputStreamProxyModuleJNI {
  public final static native int JniOutputStreamProxy_write(long pointer, JniOutputStreamProxy proxy, byte[] b, long length);
  public final static native void delete_JniOutputStreamProxy(long pointer);
}
