/*
 * Holds a Bluetooth device address string and a hash string as an immutable value with value-based
 * equality, hashing and a one-line text form.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import java.util.Objects;

final public class BleSetupCapability {
    private final String mobileDeviceBdAddress;
    private final String bleHashValue;

    public BleSetupCapability(String bdAddress, String hashValue) {
        mobileDeviceBdAddress = bdAddress;
        bleHashValue = hashValue;
    }

    @Override
    public final boolean equals(Object  o) {
        if (this == o) return true;
        if (!(o instanceof BleSetupCapability)) {
            return false;
        }
        BleSetupCapability lhs = (BleSetupCapability) o;

        // String.equals is called on this instance's fields, so both must be non-null here, while
        // a null field in the argument simply gives false.
        return (mobileDeviceBdAddress.equals(lhs.mobileDeviceBdAddress)) &&
                (bleHashValue.equals(lhs.bleHashValue));
    }

    public String getBleHashValue() {
        return bleHashValue;
    }

    public String getMobileDeviceBdAddress() {
        return mobileDeviceBdAddress;
    }

    @Override
    public final int hashCode() {
        // Objects.hash accepts nulls, and equal field pairs give equal hashes, matching equals.
        return Objects.hash(mobileDeviceBdAddress,
                bleHashValue);
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MobileDeviceBDAddress");
        stringBuilder.append(" = ");
        stringBuilder.append(mobileDeviceBdAddress);
        stringBuilder.append(" : ");

        stringBuilder.append("BleHashValue");
        stringBuilder.append(" = ");
        stringBuilder.append(bleHashValue);
        // For address "A" and hash "H" the result is "MobileDeviceBDAddress = A : BleHashValue =
        // H" followed by a newline.
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

}
