/*
 * Immutable wrapper around an int BLE hash, compared and hashed by that int alone, so it can serve
 * as a set element or map key in the identifier maps.
 */
package com.draratro.songpal.foundation.device;

public final class BleHash {
    private static final String TAG = "BleHash";
    private final int value;

    public BleHash(int value) {
        this.value = value;
    }

    public static BleHash of(int value) {
        return new BleHash(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(value).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == BleHash.class &&
                value == ((BleHash) obj).value;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
