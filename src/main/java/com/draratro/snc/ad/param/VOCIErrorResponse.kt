package com.draratro.snc.ad.param

import com.draratro.snc.ad.exception.VOCIError

class VOCIErrorResponse(
    val vociError: VOCIError
) : SNCAdCmnErrorResponse(), IGetAdErrorResponse {

    /**
     * The base message is set once here, so getMessage returns the error's message from
     * construction time.
     */
    init {
        setMessage(vociError.message)
    }

    /**
     * Returns a read-only message.
     *
     * @return Error message
     */
    override fun getMessage(): String? {
        return message
    }

    /**
     * Returns a read-only code.
     *
     * @return Error code
     */
    override fun getCode(): Int {
        return vociError.code
    }

    /**
     * Returns the error code (in hex) and the message, separated by ':'.
     *
     * @return The error code and message
     */
    override fun toString(): String {
        // The code is in unpadded hex, e.g. 255 gives "ff:" plus the message, and a null message
        // prints "null".
        return Integer.toHexString(getCode()) + ":" + getMessage()
    }
}
