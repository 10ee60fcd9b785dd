/*
 * Runs a block on the main thread and returns only after it finishes; from other threads it posts
 * to a main-looper handler and blocks on a latch.
 */
package com.draratro.snc.ad.plugin.sncadvoci.sizing

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch

private val mainHandler = Handler(Looper.getMainLooper())

fun runOnMainThread(runnable: () -> Unit) {
    if (Looper.myLooper() != mainHandler.looper) {
        val countDownLatch = CountDownLatch(1)

        mainHandler.post {
            runnable()
            countDownLatch.countDown()
        }

        countDownLatch.await()
    } else {
        runnable()
    }
}
