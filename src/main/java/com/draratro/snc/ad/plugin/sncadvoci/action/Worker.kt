package com.draratro.snc.ad.plugin.sncadvoci.action

import com.draratro.snc.ad.common.AdThreadPoolExecutor

/**
 * Runs the plugin's work off the main thread, on the ad SDK's thread pool.
 */
internal object Worker {
    fun execute(block: () -> Unit) {
        AdThreadPoolExecutor.executor.execute(block)
    }
}
