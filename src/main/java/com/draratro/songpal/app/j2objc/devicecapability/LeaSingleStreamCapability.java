/*
 * Pairs a classic and an LE Bluetooth address string in an immutable value; equality, hashing and
 * text output all tolerate null addresses.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import java.util.Objects;

final public class LeaSingleStreamCapability {
    private final String bdAddressClassic;
    private final String bdAddressLe;

    public LeaSingleStreamCapability(String classic, String le) {
        bdAddressClassic = classic;
        bdAddressLe = le;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so the instanceof check admits only this exact type.
        if (!(o instanceof LeaSingleStreamCapability)) return false;
        LeaSingleStreamCapability lhs = (LeaSingleStreamCapability) o;
        // Objects.equals treats two nulls as equal, so two instances built with (null, null) are
        // equal.
        return Objects.equals(bdAddressClassic, lhs.bdAddressClassic) &&
                Objects.equals(bdAddressLe, lhs.bdAddressLe);
    }

    public String getBdAddressClassic() {
        return bdAddressClassic;
    }

    public String getBdAddressLe() {
        return bdAddressLe;
    }

    @Override
    public final int hashCode() {
        // The same two fields, in the same order as in equals, feed the hash, so equal instances
        // hash alike.
        return Objects.hash(bdAddressClassic,
                bdAddressLe);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("BdAddressClassic");
        stringBuilder.append(" = ");
        stringBuilder.append(bdAddressClassic);
        stringBuilder.append(" : ");

        stringBuilder.append("BdAddressLe");
        stringBuilder.append(" = ");
        // A null address is appended as the text "null", e.g. "BdAddressClassic = X : BdAddressLe
        // = null" plus a newline.
        stringBuilder.append(bdAddressLe);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

}
