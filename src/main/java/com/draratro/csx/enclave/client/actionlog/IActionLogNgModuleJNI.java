package com.draratro.csx.enclave.client.actionlog;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class IActionLogNgModuleJNI {
  public final static native int ActionLogNg_addActionLog(long pointer, ActionLogNg api, String actionLog);
  public final static native int ActionLogNg_enableUpload(long pointer, ActionLogNg api);
  public final static native int ActionLogNg_disableUpload(long pointer, ActionLogNg api);
  public final static native int ActionLogNg_upload(long pointer, ActionLogNg api);
  public final static native void delete_ActionLogNg(long pointer);
}
