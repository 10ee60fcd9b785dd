/*
 * Caches ad network loaders by ad object UUID and then by loader name, holding each loader through
 * a SoftReference so that memory pressure can drop it. putLoader stores a loader under its name or
 * replaces the one already there. getLoader returns a loader only while it is still reachable and
 * not loading. removeLoaders drops every entry for an object.
 */
package com.draratro.snc.ad.loader.adnetwork

import com.draratro.snc.ad.loader.state.SNCAdLoaderLoadingState
import java.lang.ref.SoftReference
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal object AdNetworkLoaderCacher {
    private val loadersByObjectId = ConcurrentHashMap<UUID, MutableMap<String, SoftReference<IAdNetworkLoader>>>()

    fun removeLoaders(sncAdObjectId: UUID) {
        loadersByObjectId.remove(sncAdObjectId)
    }

    fun getLoader(sncAdObjectId: UUID, adNetworkName: String): IAdNetworkLoader? {
        return loadersByObjectId[sncAdObjectId]?.let {
            if (it.containsKey(adNetworkName)) {
                it[adNetworkName]!!.get()?.let {
                    // A loader that is still in the loading state is treated as absent, so the
                    // caller gets null.
                    if (it.state !is SNCAdLoaderLoadingState) {
                        it
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }
    }

    fun putLoader(sncAdObjectId: UUID, loader: IAdNetworkLoader) {
        var loaders = loadersByObjectId[sncAdObjectId]
        if (loaders == null) {
            loaders = HashMap()
            loadersByObjectId[sncAdObjectId] = loaders
        }
        loaders[loader.name] = SoftReference(loader)
    }
}
