/*
 * Writes log lines to standard output as "[MEXI][label] tag: message", using labels D, E, W, V and
 * X; for X, the stack trace goes to standard error through printStackTrace.
 */
package com.draratro.mexi.orb.client;

import java.net.URI;

class OrbLogSystemPrint implements OrbLogger.OrbDebugLogInterface {

  private void print(String tag, String label, String msg) {
    // For example, print("Client", "W", "closed") prints "[MEXI][W] Client: closed" followed by
    // the platform line separator.
    System.out.printf("[MEXI][%s] %s: %s%n", label, tag, msg);
  }

  @Override
  public void logDebug(String tag, String msg) {
    print(tag, "D", msg);
  }

  @Override
  public void logError(String tag, String msg) {
    print(tag, "E", msg);
  }

  @Override
  public void logUriException(String tag, URI uri, Throwable cause) {
    print(tag, "X", uri + " - Exception stack trace");
    cause.printStackTrace();
  }

  @Override
  public void logException(String tag, Throwable cause) {
    print(tag, "X", "Exception stack trace");
    cause.printStackTrace();
  }

  @Override
  public void logWarning(String tag, String msg) {
    print(tag, "W", msg);
  }

  @Override
  public void logVerbose(String tag, String msg) {
    print(tag, "V", msg);
  }
}
