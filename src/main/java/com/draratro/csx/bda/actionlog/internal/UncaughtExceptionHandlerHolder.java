/*
 * Abstracts storing and reading an uncaught-exception handler so the storage can be swapped.
 */
package com.draratro.csx.bda.actionlog.internal;

public interface UncaughtExceptionHandlerHolder {

    public void setHandler(Thread.UncaughtExceptionHandler handler);

    public Thread.UncaughtExceptionHandler get();

}
