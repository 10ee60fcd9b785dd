/*
 * Top-level ad error that extends the common error with an optional list of per-ad-type error
 * responses, which toString appends one per line after the base text.
 */
package com.draratro.snc.ad.param

import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError

/**
 * Error Info of Ad
 * @param errorResponseList List of Error Info
 */
public class SNCAdErrorResponse : SNCAdCmnErrorResponse {
    @JvmField
    protected var errorResponseList: List<IGetAdErrorResponse>? = null

    constructor(exception: AdException) : super(exception)
    constructor(errorInfo: SNCAdError) : super(errorInfo)
    /**
     * Only this constructor sets the list; the others leave it null until setErrorResponseList is
     * called.
     */
    constructor(errorInfo: SNCAdError, errorResponseList: List<IGetAdErrorResponse>) : super(errorInfo) {
        this.errorResponseList = errorResponseList
    }

    fun getErrorResponseList(): List<IGetAdErrorResponse>? {
        return errorResponseList
    }

    fun setErrorResponseList(errorResponseList: List<IGetAdErrorResponse>?) {
        this.errorResponseList = errorResponseList
    }

    override fun toString(): String {
        val errorStr = StringBuilder()
        errorStr.append(super.toString())
        // A null list adds nothing, so the output equals the base toString.
        errorResponseList?.forEach {
            errorStr.append("\n")
            errorStr.append(it.toString())
        }
        return errorStr.toString()
    }
}
