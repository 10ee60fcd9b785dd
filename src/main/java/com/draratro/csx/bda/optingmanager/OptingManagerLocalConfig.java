/*
 * Supplies the fixed library version that OptingManager reports in its User-Agent header.
 */
package com.draratro.csx.bda.optingmanager;

class OptingManagerLocalConfig {
  private static final String LIBRARY_VERSION = "1.3.9";

  public static String getVersion() {
    return LIBRARY_VERSION;
  }
}
