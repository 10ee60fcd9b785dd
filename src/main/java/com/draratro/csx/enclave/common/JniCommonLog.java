/*
 * Static logging switch whose only method returns JniCommonLogModuleJNI.JniCommonLog_isLoggable()
 * unchanged.
 */
package com.draratro.csx.enclave.common;

public class JniCommonLog {
  public static boolean isLoggable() {
    return JniCommonLogModuleJNI.JniCommonLog_isLoggable();
  }

}
