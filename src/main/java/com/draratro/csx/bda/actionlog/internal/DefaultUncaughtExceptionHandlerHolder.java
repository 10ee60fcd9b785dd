/*
 * Backs the holder with the JVM-wide default uncaught-exception handler, so setHandler affects
 * every thread without its own handler, and get may return null.
 */
package com.draratro.csx.bda.actionlog.internal;

public final class DefaultUncaughtExceptionHandlerHolder implements UncaughtExceptionHandlerHolder {

    @Override
    public void setHandler(final Thread.UncaughtExceptionHandler handler) {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public Thread.UncaughtExceptionHandler get() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

}
