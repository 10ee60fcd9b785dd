/*
 * Encodes whether ACS is enabled, plus the plug type and headphone plug presence when it is. The
 * wire form is one byte, or three bytes when the first byte means ENABLE. parse validates each
 * byte in order and stores each field as soon as it passes, so a payload rejected partway can
 * still have updated the earlier fields. toByteArray appends the two plug bytes only when ACS is
 * ENABLE and both plug fields are set.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.AcsEnable;
import com.draratro.songpal.ble.client.param.HeadphonePlugExistence;
import com.draratro.songpal.ble.client.param.SCenterPlugType;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class SshAcsSupportInfo extends Characteristic {

    private static final String logTag = SshAcsSupportInfo.class.getSimpleName();

    private AcsEnable acsEnable = AcsEnable.OUT_OF_RANGE;

    /**
     * Stays null until a three-byte payload is parsed or the setter is called; while either plug
     * field is null, toByteArray writes only the first byte.
     */
    private SCenterPlugType sCenterPlugType;

    private HeadphonePlugExistence headphonePlugExistence;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_ACS_SUPPORT_INFO;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(acsEnable.getValue());

        if (acsEnable == AcsEnable.ENABLE && sCenterPlugType != null && headphonePlugExistence != null) {
            o.write(sCenterPlugType.getValue());
            o.write(headphonePlugExistence.getValue());
        }

        SpLog.debug(logTag, "ByteArray : " + ByteDump.dump(o.toByteArray(), ' '));
        return o.toByteArray();
    }

    @Override
    public boolean parse(byte[] dataBytes) {

        // Two-byte payloads and payloads longer than three bytes are rejected before any field
        // changes.
        if (dataBytes.length != 1 && dataBytes.length != 3) {
            SpLog.error(logTag, "Invalid Data Length");
            return false;
        }

        AcsEnable acsEnable = AcsEnable.fromByte(dataBytes[0]);

        if (acsEnable == AcsEnable.OUT_OF_RANGE) {
            SpLog.error(logTag, "Invalid AcsEnable !");
            return false;
        }

        this.acsEnable = acsEnable;

        // A one-byte payload leaves the plug fields from any earlier parse or setter untouched, so
        // the getters can still return them.
        if (dataBytes.length == 1) {
            return true;
        }

        // Three bytes are valid only with ENABLE, and by this point acsEnable has already been
        // updated.
        if (acsEnable != AcsEnable.ENABLE) {
            SpLog.error(logTag, "AcsEnable is not ENABLE. But it contains SCenterPlugType and HeadphonePlugExistence !");
            return false;
        }

        SCenterPlugType sCenterPlugType = SCenterPlugType.fromValue(dataBytes[1]);

        if (sCenterPlugType == SCenterPlugType.OUT_OF_RANGE) {
            SpLog.error(logTag, "Invalid SCenterPlugType !");
            return false;
        }

        this.sCenterPlugType = sCenterPlugType;

        // If this byte is invalid, sCenterPlugType has already been replaced, while
        // headphonePlugExistence keeps its old value.
        HeadphonePlugExistence headphonePlugExistence = HeadphonePlugExistence.fromByte(dataBytes[2]);

        if (headphonePlugExistence == HeadphonePlugExistence.OUT_OF_RANGE) {
            SpLog.error(logTag, "Invalid HeadphonePlugExistence !");
            return false;
        }

        this.headphonePlugExistence = headphonePlugExistence;

        return true;
    }

    public AcsEnable getAcsEnable() {
        return acsEnable;
    }

    public HeadphonePlugExistence getHeadphonePlugExistence() {
        return headphonePlugExistence;
    }

    public SCenterPlugType getSCenterPlugType() {
        return sCenterPlugType;
    }

    public void setAcsEnable(AcsEnable acsEnable) {
        this.acsEnable = acsEnable;
    }

    public void setHeadphonePlugExistence(HeadphonePlugExistence headphonePlugExistence) {
        this.headphonePlugExistence = headphonePlugExistence;
    }

    public void setSCenterPlugType(SCenterPlugType sCenterPlugType) {
        this.sCenterPlugType = sCenterPlugType;
    }
}
