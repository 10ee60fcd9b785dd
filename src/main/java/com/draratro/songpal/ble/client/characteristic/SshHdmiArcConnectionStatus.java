/*
 * Encodes and decodes an HDMI ARC connection status of one to three bytes. Byte 0 is the
 * ArcConnectionStatus; byte 1 is a GettingArcPortNumber that appears only when the status is not
 * ARC_CONNECTED; byte 2 is the TV's ARC port, which appears only when byte 1 is SUPPORTED.
 * toByteArray builds the shortest frame the fields allow, and parse validates a received frame
 * layer by layer, returning as soon as the data ends.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.ArcConnectionStatus;
import com.draratro.songpal.ble.client.param.GettingArcPortNumber;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

public class SshHdmiArcConnectionStatus extends Characteristic {

    private ArcConnectionStatus arcConnectionStatus = ArcConnectionStatus.OUT_OF_RANGE;

    /**
     * Null until parse reads a second byte or the setter is called; while it is null, toByteArray
     * writes the status byte alone.
     */
    private GettingArcPortNumber gettingArcPortNumber;

    /**
     * Port number held as an int from 1 to 255 once set by parse or the setter.
     */
    private Integer arcPortNumberOnTv;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_HDMI_ARC_CONNECTION_STATUS;
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        bao.write(arcConnectionStatus.getValue());
        // Example: a status other than ARC_CONNECTED, SUPPORTED and port 3 give three bytes, while
        // ARC_CONNECTED gives only the status byte, whatever the other fields hold.
        if (arcConnectionStatus != ArcConnectionStatus.ARC_CONNECTED) {
            if (gettingArcPortNumber != null) {
                bao.write(gettingArcPortNumber.getValue());

                if (gettingArcPortNumber == GettingArcPortNumber.SUPPORTED) {
                    if (arcPortNumberOnTv != null) {
                        if (1 <= arcPortNumberOnTv && arcPortNumberOnTv <= 255) {
                            // The cast maps 200 to the signed byte -56, and write keeps its low 8
                            // bits, so 0xC8 is sent.
                            bao.write((byte) arcPortNumberOnTv.intValue());
                        }
                    }
                }
            }
        }
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(bao.toByteArray(), ' '));

        return bao.toByteArray();
    }

    @Override
    public boolean parse(byte[] byteArray) {

        if (byteArray.length < 1 || byteArray.length > 3) {
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        final ArcConnectionStatus status = ArcConnectionStatus.fromByte(byteArray[0]);
        if (status == ArcConnectionStatus.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid arcConnectionStatus value !");
            return false;
        }
        this.arcConnectionStatus = status;
        if (byteArray.length == 1) {
            return true;
        }

        // A connected status must arrive alone, so any extra byte sent with it fails.
        if (status == ArcConnectionStatus.ARC_CONNECTED) {
            SpLog.error(TAG, "ArcConnectionStatus is ARC_CONNECTED. But it contains GettingArcPortNumber and ArcPortNumberOnTV !");
            return false;
        }

        final GettingArcPortNumber gettingArcPortNumberValue = GettingArcPortNumber.fromByte(byteArray[1]);
        if (gettingArcPortNumberValue == GettingArcPortNumber.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid GettingArcPortNumber value !");
            return false;
        }
        this.gettingArcPortNumber = gettingArcPortNumberValue;
        if (byteArray.length == 2) {
            return true;
        }

        // A port byte is only allowed after SUPPORTED.
        if (gettingArcPortNumberValue != GettingArcPortNumber.SUPPORTED) {
            SpLog.error(TAG, "GettingArcPortNumber is not supported !");
            return false;
        }

        // Masking reads the byte as unsigned, so 0xC8 becomes 200 rather than -56, and only 0
        // fails the check below.
        final int rawPortNumber = byteArray[2] & 0xFF;
        if (rawPortNumber < 1) {
            SpLog.error(TAG, "Invalid ArcPortNumberOnTV !");
            return false;
        }
        this.arcPortNumberOnTv = rawPortNumber;

        return true;
    }

    public ArcConnectionStatus getArcConnectionStatus() {
        return arcConnectionStatus;
    }

    public Integer getArcPortNumberOnTv() {
        return arcPortNumberOnTv;
    }

    public GettingArcPortNumber getGettingArcPortNumber() {
        return gettingArcPortNumber;
    }

    public void setArcConnectionStatus(ArcConnectionStatus arcConnectionStatus) {
        this.arcConnectionStatus = arcConnectionStatus;
    }

    public void setArcPortNumberOnTv(Integer arcPortNumberOnTv) {
        // Out-of-range input is logged and ignored, and the previous port is kept.
        if (arcPortNumberOnTv < 1 || arcPortNumberOnTv > 255) {
            SpLog.warn(TAG, "Invalid ArcPortNumberOnTV value!");
            return;
        }
        this.arcPortNumberOnTv = arcPortNumberOnTv;
    }

    public void setGettingArcPortNumber(GettingArcPortNumber gettingArcPortNumber) {
        this.gettingArcPortNumber = gettingArcPortNumber;
    }

    private static final String TAG = SshHdmiArcConnectionStatus.class.getSimpleName();
}
