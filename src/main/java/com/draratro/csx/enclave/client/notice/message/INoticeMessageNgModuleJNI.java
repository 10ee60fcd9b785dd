package com.draratro.csx.enclave.client.notice.message;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class INoticeMessageNgModuleJNI {
  public final static native void delete_NoticeMessageNg(long pointer);
}
