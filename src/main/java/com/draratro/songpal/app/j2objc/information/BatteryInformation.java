/*
 * Holds a battery level, a charging status and an availability flag, either defaulted or set once
 * through the constructor, and compares and hashes all three.
 */
package com.draratro.songpal.app.j2objc.information;

import com.draratro.songpal.app.j2objc.information.param.battery.ChargingStatus;

import java.util.Objects;

final public class BatteryInformation {

    /**
     * The no-argument constructor leaves these defaults: level 0, status UNKNOWN and available
     * true.
     */
    private int batteryLevel = 0;
    private ChargingStatus chargingStatus = ChargingStatus.UNKNOWN;
    private boolean available = true;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BatteryInformation)) return false;
        BatteryInformation other = (BatteryInformation) o;
        // The status is an enum compared by identity, so a null status is equal only to another
        // null status.
        return (batteryLevel == other.batteryLevel) &&
                (available == other.available) &&
                (chargingStatus == other.chargingStatus);
    }

    public BatteryInformation() {
    }

    /**
     * The level and status are stored unchecked, so a negative level or null status is kept.
     */
    public BatteryInformation(int batteryLevel, ChargingStatus chargingStatus, boolean available) {
        this.batteryLevel = batteryLevel;
        this.chargingStatus = chargingStatus;
        this.available = available;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public ChargingStatus getChargingStatus() {
        return chargingStatus;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(batteryLevel,
                chargingStatus,
                available);
    }
}
