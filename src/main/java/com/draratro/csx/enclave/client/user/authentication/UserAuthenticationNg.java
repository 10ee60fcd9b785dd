/*
 * Stores a native pointer together with an ownership flag. delete frees the native object only if
 * owned and clears the flag first, so a repeat call, including the one from finalize, frees
 * nothing twice.
 */
package com.draratro.csx.enclave.client.user.authentication;

public class UserAuthenticationNg implements IUserAuthenticationNg {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public UserAuthenticationNg(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        IUserAuthenticationNgModuleJNI.delete_UserAuthenticationNg(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
