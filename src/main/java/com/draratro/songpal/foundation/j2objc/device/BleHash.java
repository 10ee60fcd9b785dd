/*
 * Immutable value type around an int hash, compared and hashed by that int so it can serve as a
 * set element and map key in the identifier tables.
 */
package com.draratro.songpal.foundation.j2objc.device;

public final class BleHash {
    private final int mValue;

    private BleHash(int value) {
        mValue = value;
    }

    /**
     * Each call makes a new instance, so compare instances with equals, not identity.
     */
    public static BleHash of(int value) {
        return new BleHash(value);
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == BleHash.class) {
            final BleHash other = (BleHash) obj;
            return mValue == other.mValue;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Integer.valueOf(mValue).hashCode();
    }

    @Override
    public String toString() {
        return Integer.toString(mValue);
    }
}
