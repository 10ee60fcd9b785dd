package com.draratro.songpal.foundation.scalar;

import com.draratro.songpal.scalar.Scalar;

/**
 * Scalar acceptance filter
 */
public interface ScalarAcceptanceFilter {

    /**
     * Determines whether to accept the scalar
     *
     * @param scalar Scalar
     * @return accept -> true, ignore -> false
     */
    boolean accept(Scalar scalar);
}
