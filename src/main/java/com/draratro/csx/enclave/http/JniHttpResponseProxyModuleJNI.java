package com.draratro.csx.enclave.http;

import java.io.OutputStream;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class JniHttpResponseProxyModuleJNI {
  public final static native OutputStream JniHttpResponseProxy_getEntity(long pointer, JniHttpResponseProxy proxy);
  public final static native void JniHttpResponseProxy_setHeader(long pointer, JniHttpResponseProxy proxy, String header);
  public final static native void JniHttpResponseProxy_setContentLength(long pointer, JniHttpResponseProxy proxy, int length);
  public final static native void JniHttpResponseProxy_setStatus(long pointer, JniHttpResponseProxy proxy, int status);
  public final static native void delete_JniHttpResponseProxy(long pointer);
}
