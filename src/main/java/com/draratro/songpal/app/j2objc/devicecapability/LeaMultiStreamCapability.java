package com.draratro.songpal.app.j2objc.devicecapability;

import java.util.Objects;

/**
 * Immutable set of the BD addresses of a multi-stream LE Audio device: the classic address and
 * the LE addresses of its left and right units; equality and hash use all three.
 */
final public class LeaMultiStreamCapability {
    private final String bdAddressClassic;
    private final String leftAddress;
    private final String rightAddress;

    public LeaMultiStreamCapability(String classic, String left, String right) {
        bdAddressClassic = classic;
        leftAddress = left;
        rightAddress = right;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LeaMultiStreamCapability)) return false;
        LeaMultiStreamCapability lhs = (LeaMultiStreamCapability) o;
        return Objects.equals(bdAddressClassic, lhs.bdAddressClassic) &&
                Objects.equals(leftAddress, lhs.leftAddress) &&
                Objects.equals(rightAddress, lhs.rightAddress);
    }

    public String getBdAddressClassic() {
        return bdAddressClassic;
    }

    public String getLeftAddress() {
        return leftAddress;
    }

    public String getRightAddress() {
        return rightAddress;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(bdAddressClassic, leftAddress, rightAddress);
    }

    @Override
    public String toString() {
        return "BdAddressClassic = " + bdAddressClassic + " : LeftAddress = " + leftAddress
                + " : RightAddress = " + rightAddress + "\n";
    }
}
