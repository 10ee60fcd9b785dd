package com.draratro.songpal.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

/**
 * The Android {@link ThreadAbstraction}: the UI thread is the main looper, background work goes to
 * {@link ThreadProvider} (a delayed task's delay is counted on the main looper).
 */
public final class AndroidThread implements ThreadAbstraction {

    private static final AndroidThread INSTANCE = new AndroidThread();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AndroidThread() {
    }

    public static AndroidThread getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    @Override
    public void runOnUiThread(Runnable task) {
        if (isUiThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    @Override
    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(() -> runInBackground(task), delayMillis);
    }

    @Override
    public void runInBackground(Runnable task) {
        ThreadProvider.execute(task);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return ThreadProvider.submit(() -> {
            task.run();
            return null;
        });
    }

    @Override
    public boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
