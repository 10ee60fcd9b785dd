/*
 * Holds per-peer request-ID state and reads shared settings from OrbGlobalSettings; subclasses
 * supply cookies and handle response headers.
 */
package com.draratro.mexi.orb.client;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

abstract class PeerContext {

  private static final Object counterLock = new Object();
  private static int instanceCounter = 0;

  private final Object lock = new Object();
  private int nextRequestId = 0;

  /**
   * Each instance starts at a block of 10000 IDs taken from a shared counter; e.g. the third
   * instance starts at 20000 and first returns 20001. After the instance numbered 100, the counter
   * resets to 0, so the ranges repeat every 101 instances.
   */
  PeerContext() {
    synchronized (counterLock) {
      int current = instanceCounter;
      instanceCounter++;
      nextRequestId = current * 10000;
      if (100 < instanceCounter) {
        instanceCounter = 0;
      }
    }
  }

  RawConnectionExposure getRawConnectionExposure() {
    return OrbGlobalSettings.getRawConnectionExposure();
  }

  public abstract List<HttpCookie> getCookies();

  ExecutorService getExecutor() {
    return OrbGlobalSettings.getExecutor();
  }

  /**
   * Generate request ID for web api.
   *
   * @return new ID for web api request.
   */
  final int allocateRequestId() {
    // The lock makes concurrent callers get distinct IDs. Since the start is never negative,
    // results stay between 1 and Integer.MAX_VALUE.
    synchronized (lock) {
      // Wraps around to 1 after Integer.MAX_VALUE.
      int id = 1;
      if (nextRequestId != Integer.MAX_VALUE) {
        id = ++nextRequestId;
      }
      nextRequestId = id;
      return nextRequestId;
    }
  }

  boolean isVerbose() {
    return OrbGlobalSettings.isVerbose();
  }

  abstract void processResponseHeaders(Map<String, List<String>> headers);
}
