/*
 * Wraps a one-byte characteristic value as a TargetAnnouncement: parse validates and decodes
 * incoming bytes, toByteArray encodes the current value back into a single byte, and the getter
 * and setter expose the value directly.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.TargetAnnouncement;
import com.draratro.songpal.util.SpLog;

public class TargetAnnouncementLeAd extends Characteristic {

    /**
     * Tag for logging.
     */
    private static final String logTag = "TargetAnnouncementLeAd";

    /**
     * Stays UNKNOWN until a successful parse or a setAnnouncement call.
     */
    private TargetAnnouncement announcement = TargetAnnouncement.UNKNOWN;

    /** Get UUID enum represents this characteristic. */
    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.TARGET_ANNOUNCEMENT_LE_AD;
    }

    /** Get bytes data depending on this object. */
    @Override
    public byte[] toByteArray() {
        return new byte[] {announcement.getValue()};
    }


    /** Set bytes data into this object.
     * @return true if parse succeed, false otherwise. */
    @Override
    public boolean parse(byte[] data) {
        if (data.length != 1) {
            SpLog.warn(logTag, "Invalid data length !");
            return false;
        }
        // A byte that maps to no known value comes back as UNKNOWN, so it is rejected below and
        // the stored announcement is left unchanged.
        TargetAnnouncement readAnnounce = TargetAnnouncement.fromValue(data[0]);
        if (readAnnounce == TargetAnnouncement.UNKNOWN) {
            SpLog.warn(logTag, "Invalid Target Announcement LE Advertising value !");
            return false;
        }
        this.announcement = readAnnounce;
        return true;
    }

    public TargetAnnouncement getAnnouncement() {
        return announcement;
    }

    /**
     * The setter accepts any value, including UNKNOWN, which parse itself never stores.
     */
    public void setAnnouncement(TargetAnnouncement announcement) {
        this.announcement = announcement;
    }
}
