/*
 * Picks the ad kind object for a loader from the adKind field of the JSON metadata and then
 * attaches that JSON to the chosen object.
 */
package com.draratro.snc.ad.loader.adnetwork

import sdk.ad.mediation.core.loader.adnetwork.adkind.AdKindObject
import sdk.ad.mediation.core.loader.adnetwork.adkind.DefaultAdKindObject
import sdk.ad.mediation.core.loader.adnetwork.adkind.DialogAdKindObject
import sdk.ad.mediation.core.loader.adnetwork.adkind.NativeAdKindObject
import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError
import org.json.JSONObject

internal object SAMAdKindObjectFactory {

    @Throws(AdException::class)
    fun create(loader: SAMLoader, json: JSONObject?): AdKindObject {
        return (json?.optJSONObject("metadata")?.let {
            // A null json, missing metadata, or an empty or missing adKind gives the default kind.
            // An unknown adKind throws AdException with SNCADERR_INVALID_ADKIND, and so does
            // dialog when no dialog view loader can be created.
            when (it.optString("adKind")) {
                null, "" -> DefaultAdKindObject(loader)
                "native" -> NativeAdKindObject(loader)
                "dialog" -> {
                    VOCIDialogViewLoaderFactory.create()?.let { vl ->
                        DialogAdKindObject(loader, vl)
                    }
                }
                else -> null
            } ?: throw AdException(SNCAdError.SNCADERR_INVALID_ADKIND)
        } ?: DefaultAdKindObject(loader)).apply {
            this.json = json
        }
    }
}
