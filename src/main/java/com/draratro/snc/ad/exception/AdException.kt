package com.draratro.snc.ad.exception

class AdException : Exception {
    /**
     * Null when built from only a message or a cause; only the constructors taking an SNCAdError
     * set it.
     */
    var error: SNCAdError? = null
        private set

    /**
     * @param message A detail message.
     */
    internal constructor(message: String) : super(message)

    /**
     * @param error The ad error.
     */
    internal constructor(error: SNCAdError) : super(error.message) {
        this.error = error
    }

    /**
     * @param message A detail message.
     * @param error The ad error.
     */
    internal constructor(message: String, error: SNCAdError) : super(message) {
        this.error = error
    }

    /**
     * @param cause The cause of the exception.
     */
    internal constructor(cause : Throwable) : super(cause)

    /**
     * @param error The ad error.
     * @param cause The cause of the exception.
     */
    internal constructor(error: SNCAdError, cause: Throwable) : super(error.message, cause) {
        this.error = error
    }

    companion object
}
