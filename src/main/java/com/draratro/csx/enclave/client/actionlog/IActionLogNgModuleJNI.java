package com.draratro.csx.enclave.client.actionlog;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IActionLogNgModuleJNI {
  public final static native void delete_ActionLogNg(long pointer);
}
