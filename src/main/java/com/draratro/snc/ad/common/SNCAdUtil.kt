package com.draratro.snc.ad.common

import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Small helpers of the ad SDK: its log, string checks and running on the main thread.
 */
object SNCAdUtil {

    private const val TAG = "SNCAd"

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun logError(message: String, throwable: Throwable?) {
        Log.e(TAG, message, throwable)
    }

    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()

    fun isEmpty(value: String?): Boolean = isNullOrEmpty(value)

    /**
     * Runs the block on the main thread after the delay in milliseconds.
     */
    fun postDelayed(block: () -> Unit, delayMillis: Long) {
        mainHandler.postDelayed(block, delayMillis)
    }
}
