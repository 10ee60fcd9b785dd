package app.http

import com.draratro.snc.ad.common.AdThreadPoolExecutor

/**
 * Gets the ad SDK ready before its first request: its thread pool is made once.
 */
object SdkBootstrap {

    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize() {
        if (initialized) {
            return
        }
        synchronized(this) {
            if (!initialized) {
                AdThreadPoolExecutor.warmUp()
                initialized = true
            }
        }
    }
}
