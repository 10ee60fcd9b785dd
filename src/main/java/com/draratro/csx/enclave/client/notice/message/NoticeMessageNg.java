/*
 * Holds a native pointer and a flag saying whether this wrapper owns it. The synchronized delete
 * frees the native side at most once, only when owned, and finalize calling it again has no
 * effect.
 */
package com.draratro.csx.enclave.client.notice.message;

public class NoticeMessageNg implements INoticeMessageNg {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public NoticeMessageNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        INoticeMessageNgModuleJNI.delete_NoticeMessageNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
