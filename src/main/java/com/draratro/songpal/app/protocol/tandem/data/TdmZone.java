/*
 * Holds one zone of a multi-zone device: a fixed zone id, the id of the last zone, and a mutable
 * power state that starts as ON. Equality and hashing rest on the zone id alone.
 */
package com.draratro.songpal.app.protocol.tandem.data;

import com.draratro.songpal.app.model.device.DevicePowerState;

public class TdmZone {
    private final byte zoneId;
    private final byte lastZoneId;
    private DevicePowerState powerState = DevicePowerState.ON;

    public TdmZone(byte zoneId, byte lastZoneId) {
        this.zoneId = zoneId;
        this.lastZoneId = lastZoneId;
    }

    /**
     * Power state and lastZoneId are ignored, so two zones with the same id but different power
     * states count as equal in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TdmZone tdmZone = (TdmZone) o;
        return zoneId == tdmZone.zoneId;
    }

    @Override
    public int hashCode() {
        // The byte is widened to int, so a zone id of 3 hashes to 3.
        return zoneId;
    }

    public byte getZoneId() {
        return zoneId;
    }

    public DevicePowerState getPowerState() {
        return powerState;
    }

    public boolean isLastZone() {
        return zoneId == lastZoneId;
    }

    /**
     * Zone ids are 1-based: zone 1 is first whatever lastZoneId is. new TdmZone(1, 1) is both
     * first and last.
     */
    public boolean isFirstZone() {
        return zoneId == 1;
    }

    public void setPowerState(DevicePowerState powerState) {
        this.powerState = powerState;
    }
}
