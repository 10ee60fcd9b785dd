/*
 * Holds the one shared thread pool for ad work; calling warmUp early only touches the object,
 * which forces the pool to be created.
 */
package com.draratro.snc.ad.common

import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

internal object AdThreadPoolExecutor {
    val executor: ThreadPoolExecutor = (Executors.newCachedThreadPool() as ThreadPoolExecutor).apply {
        // Core threads number twice the processor count and stay alive once started, because core
        // timeout is off; extra threads up to 128 still expire when idle.
        corePoolSize = Runtime.getRuntime().availableProcessors() * 2
        maximumPoolSize = 128
        allowCoreThreadTimeOut(false)
    }

    fun warmUp() {
        // Do nothing. Just for executor initializing.
    }
}
