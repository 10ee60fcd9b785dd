package com.draratro.prc.sdk.common;

/**
 * To release object manually
 *
 * @see AutoCloseable
 */

public interface Releasable {

    /**
     * Release this object.
     */
    void release();
}
