/*
 * Drains a queue of pending load tasks, then tears down every loader in loaderList except
 * activeLoader. loaderList is lateinit, so it must be assigned before finishLoaders runs.
 * errorResponses is exposed for callers, and nothing here writes to it.
 */
package app.ads.loader

import com.draratro.snc.ad.common.SNCAdUtil
import com.draratro.snc.ad.loader.adnetwork.IAdNetworkLoader
import com.draratro.snc.ad.manager.LoadAdManager
import com.draratro.snc.ad.param.IGetAdErrorResponse
import java.util.Queue
import java.util.Random
import java.util.concurrent.Future

class AdLoaderCoordinator(val loadAdManager: LoadAdManager) {

    companion object {
        var random = Random()
    }

    lateinit var loaderList: List<IAdNetworkLoader>
    var activeLoader: IAdNetworkLoader? = null
    val errorResponses: ArrayList<IGetAdErrorResponse> = arrayListOf<IGetAdErrorResponse>()

    fun finishLoaders(executerQueue:Queue<Future<Any?>>) {
        // Wait for every queued load task to finish
        while (executerQueue.peek() != null) {
            try {
                // poll removes the task before get blocks on it, so a failed or interrupted task
                // is logged once and the loop moves on.
                executerQueue.poll().get()
            } catch (e: Throwable) {
                SNCAdUtil.log("all loader finish fail")
            }
        }

        for (loader in loaderList) {
            // This is an identity comparison, so only the exact active instance is left running.
            if (activeLoader !== loader) {
                // 不要仕様の非同期ネットワーク(ロードしたが表示されていない)のloaderをdestroy
                loader.destroy()
                // pause状態のloader解除
                loader.resume()
            }
        }
    }
}
