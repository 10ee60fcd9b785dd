package com.draratro.songpal.app.util;

import android.os.Handler;
import android.os.Looper;

public final class ActivityUtil {

    /**
     * Run on main-thread by using Looper.getMainLooper().<br>
     * If it is called from the main-thread, the Runnable will be added to the queue, and will be
     * executed.
     *
     * @param run Runnable
     */
    public static void runOnMainThread(Runnable run) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(run);
    }

    /**
     * Same as runOnMainThread, but the Runnable runs no earlier than 150 ms after posting.
     */
    public static void runOnMainThreadDelayed(Runnable run) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(run, 150L);
    }
}
