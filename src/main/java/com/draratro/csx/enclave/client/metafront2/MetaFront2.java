/*
 * Wraps a native pointer and an ownership flag. delete, which finalize also runs, frees the native
 * object only when owned and then zeroes the pointer, so later calls do nothing.
 */
package com.draratro.csx.enclave.client.metafront2;

public class MetaFront2 implements IMetaFront2 {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public MetaFront2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IMetaFront2ModuleJNI.delete_MetaFront2(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
