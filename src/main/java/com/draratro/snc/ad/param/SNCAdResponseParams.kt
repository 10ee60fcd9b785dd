/*
 * Mutable holder for an ad response: request and response keys, status code, ad network and ad
 * parameters, and a completed flag that can only be set.
 */
package com.draratro.snc.ad.param

import com.draratro.snc.ad.param.adnetwork.SAMResponseParams

public class SNCAdResponseParams {
    var requestKey: String? = null
    var responseKey: String? = null
    var statusCode: Int? = null
    private var completed: Boolean = false
    var samResponseParams: SAMResponseParams = SAMResponseParams()
    var adParams: SNCAdParams? = null

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }
}
