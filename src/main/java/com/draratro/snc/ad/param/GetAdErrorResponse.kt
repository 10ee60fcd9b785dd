/*
 * Error response tied to one ad type, built from an exception or error info through the base
 * class.
 */
package com.draratro.snc.ad.param

import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError

internal class GetAdErrorResponse : SNCAdCmnErrorResponse, IGetAdErrorResponse {
    private lateinit var adType: String

    constructor(exception: AdException, adType: String) : super(exception) {
        this.adType = adType
    }

    constructor(errorInfo: SNCAdError, adType: String) : super(errorInfo) {
        this.adType = adType
    }

    /**
     * Reads the inherited field, not getMessage(), so the call does not recurse.
     */
    override fun getMessage(): String? {
        return "adType:$adType $message"
    }
}
