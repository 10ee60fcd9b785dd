/*
 * Implements IHttpResponse by forwarding getEntity and the three setters to native functions, each
 * given the stored pointer and this proxy. delete, also called by finalize, frees the native
 * object once and only if owned, then zeroes the pointer.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

import java.io.OutputStream;

@Keep
public class JniHttpResponseProxy implements IHttpResponse {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  @Keep
  protected JniHttpResponseProxy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Keep
  protected static long getCPtr(JniHttpResponseProxy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public OutputStream getEntity() {
    // The OutputStream comes from native code; this class keeps no reference to it.
    return JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_getEntity(swigCPtr, this);
  }

  public void setHeader(String param) {
    JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_setHeader(swigCPtr, this, param);
  }

  public void setContentLength(int param) {
    JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_setContentLength(swigCPtr, this, param);
  }

  public void setStatus(int param) {
    JniHttpResponseProxyModuleJNI.JniHttpResponseProxy_setStatus(swigCPtr, this, param);
  }

  @Keep
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        JniHttpResponseProxyModuleJNI.delete_JniHttpResponseProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Keep
  protected void finalize() {
    delete();
  }

}
