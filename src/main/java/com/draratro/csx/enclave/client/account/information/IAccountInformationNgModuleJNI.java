package com.draratro.csx.enclave.client.account.information;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IAccountInformationNgModuleJNI {
  public final static native int AccountInformationNg_getApplicationProperty(long pointer, AccountInformationNg api, String[] props, String[] serviceClaim);
  public final static native void delete_AccountInformationNg(long pointer);
}
