/*
 * Holds an ad error's code, message and optional exception; constructors fill them from an
 * AdException or an SNCAdError, and chainable with-setters change and return the same instance.
 * toString prints the code in hex, then the message, then the exception's cause if there is one.
 */
package com.draratro.snc.ad.param

import com.draratro.snc.ad.exception.AdException
import com.draratro.snc.ad.exception.SNCAdError

open class SNCAdCmnErrorResponse {
    // Plain fields, so that getMessage()/getCode() below can be overridden
    @JvmField
    protected var message: String? = null
    @JvmField
    protected var code: Int = 0
    private var error: Exception? = null

    constructor()

    constructor(exception: AdException) {
        // Throws NullPointerException if the exception carries no error; only this constructor
        // keeps the exception.
        code = exception.error!!.code
        message = exception.error!!.message
        this.error = exception
    }

    constructor(errorInfo: SNCAdError) {
        code = errorInfo.code
        message = errorInfo.message
    }

    fun getException(): Exception? {
        return error
    }

    open fun getMessage(): String? {
        return message
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    open fun getCode(): Int {
        return code
    }

    fun withCode(code: Int): SNCAdCmnErrorResponse {
        this.code = code
        return this
    }

    fun withError(error: Exception): SNCAdCmnErrorResponse {
        this.error = error
        return this
    }

    /**
     * Overwrites code and message but leaves any stored exception in place.
     */
    fun withErrorInfo(errorInfo: SNCAdError): SNCAdCmnErrorResponse {
        code = errorInfo.code
        message = errorInfo.message
        return this
    }

    fun withMessage(message: String): SNCAdCmnErrorResponse {
        this.message = message
        return this
    }

    override fun toString(): String {
        // Uses the overridable getters, so subclasses change this text; for example, code 255
        // prints as ff.
        val errorMessage = "${Integer.toHexString(getCode())}:${getMessage()}"
        val causeMessage: String = if (error != null && error!!.cause != null) {
            "\ncause:${error!!.cause}"
        } else ""
        return errorMessage + causeMessage
    }
}
