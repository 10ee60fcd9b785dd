/*
 * Implements IConnectionState by asking native code through the stored pointer. delete, also run
 * by finalize, frees the native object only when owned.
 */
package com.draratro.csx.enclave.http;

import com.draratro.csx.enclave.proguard.Keep;

@Keep
public class JniConnectionStateProxy implements IConnectionState {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  @Keep
  protected JniConnectionStateProxy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Keep
  protected static long getCPtr(JniConnectionStateProxy obj) {
    // A null proxy maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Keep
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a second call cannot free the object
        // again.
        swigCMemOwn = false;
        JniConnectionStateProxyModuleJNI.delete_JniConnectionStateProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Keep
  protected void finalize() {
    delete();
  }

  public boolean isCancelled() {
    return JniConnectionStateProxyModuleJNI.JniConnectionStateProxy_isCancelled(swigCPtr, this);
  }

}
