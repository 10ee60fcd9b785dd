/*
 * Wraps a message payload byte array that is copied on construction and on every read, so callers
 * never share the internal array. Equality and hashing compare array contents and require the
 * exact same runtime class, so a subclass never equals a base instance holding equal bytes. The
 * nested factory pairs an accepts test with a create call that may throw TandemException.
 */
package com.draratro.songpal.tandemfamily.message;

import com.draratro.songpal.tandemfamily.TandemException;

import java.util.Arrays;

/**
 * Base class for message payload.
 *
 */
public class TandemData {

    public static interface TandemDataFactory {

        boolean accepts(byte[] data);

        TandemData create(byte[] data) throws TandemException;
    }

    private final byte[] data;

    /**
     * A null array throws NullPointerException when data.length is evaluated.
     */
    public  TandemData(final byte[] data) {
        // defensive copy;
        this.data = Arrays.copyOf(data, data.length);
    }

    public byte[] getData() {
        return Arrays.copyOf(data, data.length);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final TandemData that = (TandemData) o;

        return Arrays.equals(data, that.data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }
}
