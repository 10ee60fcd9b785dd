package com.draratro.mexi.orb.client;

/**
 * Decides where result, status and notification callbacks run. Every OrbClient takes the instance
 * from OrbGlobalSettings when it is built.
 */
public class OrbClientPolicy {

  private static final String logTag = OrbClientPolicy.class.getSimpleName();

  /**
   * The default runs the task right away on the calling thread. A subclass can override this to
   * hand tasks to another thread. A null task is logged and dropped.
   */
  protected void execute(Runnable task) {
    if (task != null) {
      task.run();
    } else {
      OrbLogger.error(logTag, "No runnable to run");
    }
  }


  /**
   * Get an instance of {@link RawConnectionExposure}.
   * this method does NOT return null. you can change behavior of IO with.
   *
   * @return RawConnectionExposure instance.
   * @see RawConnectionExposure
   * @deprecated use {@link OrbGlobalSettings#getRawConnectionExposure()} instead.
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public final RawConnectionExposure getRawConnectionExposure() {
    return OrbGlobalSettings.getRawConnectionExposure();
  }

  /**
   * Get the connection timeout.
   * unit: mili second
   *
   * @return number of millisecond before time out.
   * @deprecated use {@link OrbGlobalSettings#getConnectTimeout()} instead.
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public final int getConnectTimeout() {
    return OrbGlobalSettings.getConnectTimeout();
  }

  /**
   * Create a store for values keyed by request ID.
   *
   * @param type value type
   * @param <E> value type
   * @return new store instance.
   */
  protected <E> RequestIDStore<E> createIdStore(Class<E> type) {
    return new HashMapIDStore<E>();
  }

  /**
   * Set the connection timeout in milliseconds.
   *
   * @param millis timeout value. must not be negative.
   * @throws IllegalArgumentException thrown if millis is negative.
   * @deprecated use {@link OrbGlobalSettings#setConnectTimeout(int)} instead.
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public final void setConnectTimeout(int millis) {
    // Delegates to OrbGlobalSettings, so the value applies to every client, not only those using
    // this policy.
    OrbGlobalSettings.setConnectTimeout(millis);
  }

  /**
   * Set number of milli second to a timeout against each request.
   *
   * @param millis timeout value. must not be negative.
   * @throws IllegalArgumentException thrown if millis is negative.
   * @deprecated use {@link OrbGlobalSettings#setRequestTimeout(int)} instead.
   */
  @Deprecated
  @SuppressWarnings("deprecation")
  public final void setRequestTimeout(int millis) {
    OrbGlobalSettings.setRequestTimeout(millis);
  }

  /**
   * verbose log
   *
   * @param flag verbose flag.
   * @deprecated use {@link OrbGlobalSettings#setVerbose(boolean)} instead.
   */
  @Deprecated
  public final void setVerbose(boolean flag) {
    OrbGlobalSettings.setVerbose(flag);
  }

  /**
   * Set the maximum response size.
   *
   * @param length maximum size. must be greater than zero.
   * @deprecated use {@link OrbGlobalSettings#setMaxSize(int)} instead.
   */
  @Deprecated
  public final void setMaxSize(int length) {
    OrbGlobalSettings.setMaxSize(length);
  }
}
