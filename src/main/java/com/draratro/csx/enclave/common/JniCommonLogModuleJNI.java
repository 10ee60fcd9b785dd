package com.draratro.csx.enclave.common;

/**
 * Native members of the enclave_wrapper_jni library (not available here; see the Robolectric
 * stand-in in stubs/).
 */
public class JniCommonLogModuleJNI {
  public final static native boolean JniCommonLog_isLoggable();
}
