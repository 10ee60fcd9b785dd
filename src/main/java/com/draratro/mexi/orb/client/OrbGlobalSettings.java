package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.WebSocketCloseCode;

import java.util.EnumSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide settings. Most fields are plain statics without locking; only the executor is
 * guarded by lock.
 */
public final class OrbGlobalSettings {

  private static final String logTag = OrbGlobalSettings.class.getSimpleName();

  private static OrbClientPolicy policy = new OrbClientPolicy();
  private static ExecutorService executor;

  /* sync object */
  private static final Object lock = new Object();

  private static boolean verbose = false;
  /**
   * 1024 * 200 = 204800.
   */
  private static int maxSize = 1024 * 200;
  private static int requestTimeout = 1000 * 60 * 5; // 5minute
  private static int connectTimeout = 1000 * 5; // 5sec.
  private static final RawConnectionExposure rawConnectionExposure = new RawConnectionExposure();

  /**
   * set policy for Global settings. the instance must not be null
   *
   * @param orbPolicy instance. MUST NOT BE NULL.
   */
  public static void setPolicy(OrbClientPolicy orbPolicy) {
    if (orbPolicy == null) {
      throw new IllegalArgumentException("null input is not allowed.");
    }
    // Only clients constructed after this call use the new policy.
    OrbGlobalSettings.policy = orbPolicy;
  }

  //package private getter
  static OrbClientPolicy getPolicy() {
    return policy;
  }

  /**
   * Get the connection timeout.
   * unit: mili second
   *
   * @return number of millisecond before time out.
   */
  public static int getConnectTimeout() {
    return connectTimeout;
  }

  /**
   * Set the connection timeout in milliseconds.
   *
   * @param timeoutMillis timeout value. must not be negative.
   * @throws IllegalArgumentException minus value is passed.
   */
  public static void setConnectTimeout(int timeoutMillis) {
    if (timeoutMillis < 0) {
      throw new IllegalArgumentException("Minus value is unacceptable.");
    }
    connectTimeout = timeoutMillis;
  }

  /*
   Get an instance of {@link RawConnectionExposure}. SDK internal uses this object.
   this method does NOT return null. you can change behavior of IO with.

   @return RawConnectionExposure instance.
   @see RawConnectionExposure
    */
  public static RawConnectionExposure getRawConnectionExposure() {
    return rawConnectionExposure;
  }

  static ExecutorService getExecutor() {
    synchronized (lock) {
      return executor;
    }
  }

  /**
   * set Executor to use thread for library.
   *
   * @param orbExecutor may be null.
   */
  public static void setExecutor(ExecutorService orbExecutor) {

    synchronized (lock) {
      executor = orbExecutor;
    }
  }

  /**
   * Set number of milli second to a timeout against each request.
   *
   * @param timeoutMillis timeout value. must not be negative.
   * @throws IllegalArgumentException thrown, if a value is minus value.
   */
  public static void setRequestTimeout(int timeoutMillis) {
    if (timeoutMillis < 0) {
      throw new IllegalArgumentException("Minus value is unacceptable.");
    }
    requestTimeout = timeoutMillis;
  }

  /**
   * Get a number of value use in request time out. this time limit each request against a server.
   * unit: mili second
   *
   * @return number of millisecond before time out.
   */
  public static int getRequestTimeout() {
    return requestTimeout;
  }

  public static int getMaxSize() {
    return maxSize;
  }

  public static boolean isVerbose() {
    return verbose;
  }

  @Deprecated
  public static void shutdownExecutor() {
    // The field is cleared first, so getExecutor() returns null at once while the old pool winds
    // down.
    final ExecutorService current;
    synchronized (lock) {
      current = executor;
      executor = null;
    }
    if (current == null) {
      return;
    }

    // Shutdown runs on its own thread so the caller does not block for the 5 s wait. Tasks still
    // running after that, or after an interrupt, get shutdownNow().
    Thread shutdownThread = new Thread(new Runnable() {
      @Override
      public void run() {
        current.shutdown();
        try {
          current.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
          OrbLogger.warning(logTag, "Awaiting executor termination is interrupted." );
        }
        current.shutdownNow();
      }
    });
    shutdownThread.start();
  }

  /**
   * produce  verbose log message.
   *
   * @param flag verbose flag.
   */
  public static void setVerbose(boolean flag) {
    verbose = flag;
  }

  /**
   * Set the maximum response size.
   *
   * @param length maximum size. must be greater than zero.
   */
  public static void setMaxSize(int length) {
    if (length <= 0) {
      throw new IllegalArgumentException("max size must be set greater than zero.");
    }
    maxSize = length;
  }

  /**
   * Create thread pool with specified number of threads.
   *
   * @param numThreads Number of threads in thread pool
   * @deprecated Please use {@link OrbGlobalSettings#setExecutor(ExecutorService)} instead of.
   */
  @Deprecated
  public static void setThreadPoolSize(int numThreads) {
    if (numThreads < 1) {
      throw new IllegalArgumentException("Number of the threads must be positive value");
    }
    synchronized (lock) {
      shutdownExecutor();

      // Threads are named orb-client-pool-0, orb-client-pool-1, and so on.
      executor = Executors.newFixedThreadPool(numThreads, new ThreadFactory() {
        private int counter = 0;
        @Override
        public Thread newThread(Runnable runnable) {
          return new Thread(runnable,"orb-client-pool-" + counter++);
        }
      });
    }
  }

  public static class WebSocketSettings {
    /**
     * Starts empty, so each check below returns true only for a code that has been added to this
     * set.
     */
    private static EnumSet<WebSocketCloseCode> closeCodes = EnumSet.noneOf(WebSocketCloseCode.class);

    static boolean isUnsupportedDataClose() {
      return containsCloseCode(WebSocketCloseCode.UNSUPPORTED_DATA);
    }

    static boolean containsCloseCode(WebSocketCloseCode closeCode) {
      return closeCodes.contains(closeCode);
    }

    static boolean isPolicyViolationClose() {
      return containsCloseCode(WebSocketCloseCode.POLICY_VIOLATION);
    }
  }
}
