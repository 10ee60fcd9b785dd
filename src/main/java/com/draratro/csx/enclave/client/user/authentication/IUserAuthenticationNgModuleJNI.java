package com.draratro.csx.enclave.client.user.authentication;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IUserAuthenticationNgModuleJNI {
  public final static native void delete_UserAuthenticationNg(long pointer);
}
