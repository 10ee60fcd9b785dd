/*
 * Bluetooth device address that hands parsing and comparison to MacAddress, so addresses written
 * with different case or separators are equal and hash alike, while getAddress still returns the
 * text as first given.
 */
package com.draratro.songpal.foundation.device;

import java.util.Locale;

public final class BdAddress {
    private final MacAddress macAddress;

    public BdAddress(String s) throws IdSyntaxException {
        macAddress = new MacAddress(s);
    }

    /**
     * Unchecked form of the constructor: malformed text surfaces as an IllegalArgumentException
     * wrapping the IdSyntaxException.
     */
    public static BdAddress fromString(String s) {
        try {
            return new BdAddress(s);
        } catch (IdSyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getAddress() {
        return macAddress.getOriginal();
    }

    @Override
    public int hashCode() {
        return macAddress.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == BdAddress.class &&
                macAddress.equals(((BdAddress) obj).macAddress);
    }

    @Override
    public String toString() {
        return macAddress.toString();
    }

    public String formatWithSeparator(char separator) {
        return macAddress.toString().replace('-', separator);
    }

    /**
     * For "aa-bb-cc-dd-ee-ff" this gives "AA:BB:CC:DD:EE:FF".
     */
    public String toUpperColonString() {
        return formatWithSeparator(':').toUpperCase(Locale.ENGLISH);
    }
}
