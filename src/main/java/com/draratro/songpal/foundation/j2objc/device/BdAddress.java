/*
 * Wraps a MacAddress so that two addresses written with different separators or letter case
 * compare equal. It keeps the text as given for storage and can render the normalized form with
 * any chosen delimiter.
 */
package com.draratro.songpal.foundation.j2objc.device;

import java.util.Locale;

public final class BdAddress {
    private final MacAddress mMac;

    public BdAddress(String address) throws IdSyntaxException {
        mMac = new MacAddress(address);
    }

    /**
     * Unchecked variant of the constructor, for callers such as storage loading that treat bad
     * syntax as an IllegalArgumentException.
     */
    public static BdAddress parse(String address) {
        try {
            return new BdAddress(address);
        } catch (IdSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getAddress() {
        return mMac.getRaw();
    }

    public String formatColon() {
        return format(':').toUpperCase(Locale.ENGLISH);
    }

    /**
     * Example: the normalized AA-BB-CC-DD-EE-FF with delim ':' gives AA:BB:CC:DD:EE:FF.
     */
    public String format(char delim) {
        return mMac.toString().replace('-', delim);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj != null && obj.getClass() == BdAddress.class) {
            final BdAddress other = (BdAddress) obj;
            return mMac.equals(other.mMac);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return mMac.hashCode();
    }

    @Override
    public String toString() {
        return mMac.toString();
    }
}
