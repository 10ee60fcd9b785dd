/*
 * Keeps a native pointer and an ownership flag. delete is synchronized and also called from
 * finalize; it clears the flag before freeing, so the native object is freed at most once, then it
 * zeroes the pointer.
 */
package com.draratro.csx.enclave.client.service.information;

public class ServiceInformationNg implements IServiceInformationNg {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ServiceInformationNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IServiceInformationNgModuleJNI.delete_ServiceInformationNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
