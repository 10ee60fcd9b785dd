/*
 * Validates and decodes a 23-byte tandem-over-BLE audio advertisement. isValidData checks the
 * exact length, header bytes 4 and 0, protocol version 1, a known model ID, the nibble-coded line
 * and stream fields for Android and iOS, and that reserved bits are zero, logging the reason for
 * the first failed check. The constructor throws IllegalArgumentException unless validation
 * passes, then reads bytes 2 to 18 in the same layout SonyAudio uses. Bytes 19 to 22 add
 * per-platform transmission fields and two flag bytes. All fields are final and set once in the
 * constructor.
 */
package com.draratro.songpal.ble.central.data;

import com.draratro.songpal.ble.central.param.audio.AudioStreamType;
import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.ble.central.param.audio.TransmittingLineAndroid;
import com.draratro.songpal.ble.central.param.audio.TransmittingLineIos;
import com.draratro.songpal.ble.central.param.audio.v1.GroupStatus;
import com.draratro.songpal.ble.central.param.audio.v1.OutputChannel;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.modelinfo.ModelColor;

public class SonyAudioTandemOverBle {

    /**
     * Tag for the debug lines isValidData writes when it rejects data.
     */
    private final static String LOG_TAG = "SonyAudioTandemOverBle";
    /**
     * Audio Protocol Version
     */
    private final int protocolVersion;

    /**
     * Audio Model ID
     */
    private final ModelId modelId;

    /**
     * Audio Category Code
     */
    private final byte categoryCode;

    /**
     * Audio Model Color
     */
    private final ModelColor modelColor;

    /**
     * Audio Device ID
     */
    private final int deviceId;

    /**
     * Audio Status
     */
    private final int statusFlags;

    /**
     * Audio Volume level
     */
    private final int volumeLevel;

    /**
     * Audio Group Status
     */
    private final GroupStatus groupStatus;

    /**
     * Audio Power Flag
     */
    private final boolean powerOn;

    /**
     * Audio Output Channel
     */
    private final OutputChannel outputChannel;

    /**
     * Audio Mute Flag
     */
    private final boolean muted;

    /**
     * Timestamp
     */
    private final int timestamp;

    /**
     * Counter ( 0 - 255)
     */
    private final int counter;
    /**
     * Taken from the low nibble of byte 19; it is never OUT_OF_RANGE on a constructed object
     * because isValidData rejects that value.
     */
    private final TransmittingLineAndroid transmittingLineAndroid;

    private final TransmittingLineIos transmittingLineIos;

    /**
     * Taken from the high nibble of byte 19, which is passed to fromByteCode unshifted.
     */
    private final AudioStreamType audioStreamTypeAndroid;

    private final AudioStreamType audioStreamTypeIos;

    /**
     * Byte 21; after validation only bits 0 to 2 can be set, and these are read by
     * isBluetoothSpecFlag1, 2 and 4.
     */
    private final byte bluetoothSpecFlags;

    /**
     * Byte 22; after validation only bit 0 can be set.
     */
    private final byte deviceStatus;

    public SonyAudioTandemOverBle(byte[] manufacturerData) {
        // Validation runs before any field is read, so every fixed-offset read below stays within
        // the 23 checked bytes.
        if (!SonyAudioTandemOverBle.isValidData(manufacturerData)) {
            throw new IllegalArgumentException("INVALID Manufacturer Data !");
        }

        // isValidData has already required this byte to equal 1, so protocolVersion is always 1
        // here.
        this.protocolVersion = manufacturerData[2] & 0xFF;
        // Never ModelId.UNKNOWN, since isValidData rejects that value.
        this.modelId = ModelId.fromByteCode(manufacturerData[3]);
        this.categoryCode = manufacturerData[4];
        this.modelColor = ModelColor.fromCode(manufacturerData[5]);
        // Big-endian over bytes 6 to 9; 01 02 03 04 gives 16909060.
        this.deviceId =   ( (manufacturerData[6] << 24) & 0xFF000000 )
                        + ( (manufacturerData[7] << 16) & 0xFF0000 )
                        + ( (manufacturerData[8] << 8) & 0xFF00 )
                        + (manufacturerData[9] & 0xFF);
        // 16-bit status word, 0 to 65535; the 0xFF00 mask stops bit 15 from sign-extending, so
        // bytes 80 00 give 32768 and only hasFlag32768 is true.
        this.statusFlags = ((manufacturerData[10] << 8) & 0xFF00) + ((manufacturerData[11]) & 0xFF);
        this.volumeLevel = manufacturerData[12];
        // Byte 13 layout: group in bits 7-5, power in bit 4 (0 means on), channel in bits 3-1,
        // mute in bit 0 (0 means muted).
        this.groupStatus = GroupStatus.fromCode((manufacturerData[13] >> 5) & 0x7);
        this.powerOn = ( ( manufacturerData[13] >> 4 ) & 0x1 ) == 0;
        this.outputChannel = OutputChannel.fromCode((manufacturerData[13] >> 1) & 0x7);
        this.muted = ( manufacturerData[13] & 0x1 ) == 0;
        this.timestamp = ((manufacturerData[14] << 24) & 0xFF000000)
                + ((manufacturerData[15] << 16) & 0xFF0000)
                + ((manufacturerData[16] << 8) & 0xFF00)
                + (manufacturerData[17] & 0xFF) ;

        this.counter = manufacturerData[18] & 0xFF;

        // Low nibble of byte 19 for Android and of byte 20 for iOS; a byte of 0x23 gives line code
        // 3 and stream code 0x20.
        this.transmittingLineAndroid = TransmittingLineAndroid.fromByteCode((byte) (manufacturerData[19] & 0xF));
        this.transmittingLineIos = TransmittingLineIos.fromByteCode((byte) (manufacturerData[20] & 0xF));
        // The stream code keeps its high-nibble position, so fromByteCode receives values such as
        // 0x20, not 2.
        this.audioStreamTypeAndroid = AudioStreamType.fromByteCode((byte) (manufacturerData[19] & 0xF0));
        this.audioStreamTypeIos = AudioStreamType.fromByteCode((byte) (manufacturerData[20] & 0xF0));
        this.bluetoothSpecFlags = manufacturerData[21];
        this.deviceStatus = manufacturerData[22];
    }


    /**
     * Each getter passes a single-bit mask, so this tests whether that one bit is set.
     */
    private boolean hasFlag(int controlFlag) {
        return (this.statusFlags & controlFlag) == controlFlag;
    }

    public boolean hasFlag256() {
        return hasFlag(256);
    }

    public boolean hasFlag1() {
        return hasFlag(1);
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isPowerOn() {
        return this.powerOn;
    }

    /**
     * The byte is promoted to int before masking, and only bit 0 is tested.
     */
    public boolean isDeviceStatusFlag1() {
        return (deviceStatus & 1) == 1;
    }

    public boolean isBluetoothSpecFlag1() {
        return (bluetoothSpecFlags & 1) == 1;
    }

    public boolean isBluetoothSpecFlag4() {
        return (bluetoothSpecFlags & 4) == 4;
    }
    public boolean isBluetoothSpecFlag2() {
        return (bluetoothSpecFlags & 2) == 2;
    }

    public AudioStreamType getAudioStreamTypeAndroid() {
        return audioStreamTypeAndroid;
    }

    public AudioStreamType getAudioStreamTypeIos() {
        return audioStreamTypeIos;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public ModelColor getModelColor() {
        return modelColor;
    }

    public ModelId getModelId() {
        return modelId;
    }

    public byte getCategoryCode() {
        return categoryCode;
    }

    public int getCounter() {
        return counter;
    }

    public OutputChannel getOutputChannel() {
        return outputChannel;
    }

    public TransmittingLineAndroid getTransmittingLineAndroid() {
        return transmittingLineAndroid;
    }

    public TransmittingLineIos getTransmittingLineIos() {
        return transmittingLineIos;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Bits 13 to 15, from the top of byte 10, have getters here but none in SonyAudio.
     */
    public boolean hasFlag512() {
        return hasFlag(512);
    }
    public boolean hasFlag8192() {
        return hasFlag(8192);
    }

    public boolean hasFlag8() {
        return hasFlag(8);
    }

    public boolean hasFlag2() {
        return hasFlag(2);
    }

    public boolean hasFlag1024() {
        return hasFlag(1024);
    }

    public boolean hasFlag64() {
        return hasFlag(64);
    }

    public boolean hasFlag4() {
        return hasFlag(4);
    }

    public boolean hasFlag32() {
        return hasFlag(32);
    }

    public boolean hasFlag128() {
        return hasFlag(128);
    }

    public boolean hasFlag16() {
        return hasFlag(16);
    }

    public boolean hasFlag32768() {
        return hasFlag(32768);
    }

    public boolean hasFlag16384() {
        return hasFlag(16384);
    }

    /**
     * Static query method for validating data.
     */
    public static boolean isValidData(byte[] manufacturerData) {
        // The length must be exact; unlike SonyAudio.isValidLength, an array longer than 23 bytes
        // is also rejected.
        if (manufacturerData.length != 23) {
            return false;
        }

        // Header bytes must be 4, 0
        if (manufacturerData[0] != 4 || manufacturerData[1] != 0) {
            return false;
        }

        if (manufacturerData[2] != 1) {
            return false;
        }

        // Checks run in order and stop at the first failure, so only that failure is logged.
        ModelId mid = ModelId.fromByteCode(manufacturerData[3]);
        if (mid == ModelId.UNKNOWN) {
            SpLog.debug(LOG_TAG, "modelId == ModelId.UNKNOWN");
            return false;
        }

        // Both line nibbles and both stream nibbles must map to known codes, otherwise the
        // constructor would store OUT_OF_RANGE values.
        if ( TransmittingLineAndroid.fromByteCode ((byte) (manufacturerData[19] & 0xF)) == TransmittingLineAndroid.OUT_OF_RANGE) {
            SpLog.debug(LOG_TAG, "TransmittingLineAndroid.OUT_OF_RANGE");
            return false;
        }

        if (TransmittingLineIos.fromByteCode((byte) (manufacturerData[20] & 0xF)) == TransmittingLineIos.OUT_OF_RANGE) {
            SpLog.debug(LOG_TAG, "TransmittingLineIos.OUT_OF_RANGE");
            return false;
        }

        AudioStreamType audioStreamTypeAndroid = AudioStreamType.fromByteCode((byte) (manufacturerData[19] & 0xF0));
        if (audioStreamTypeAndroid == AudioStreamType.OUT_OF_RANGE) {
            SpLog.debug(LOG_TAG, "Android : AudioStreamType.OUT_OF_RANGE");
            return false;
        }

        AudioStreamType audioStreamTypeIos = AudioStreamType.fromByteCode((byte) (manufacturerData[20] & 0xF0));
        if (audioStreamTypeIos == AudioStreamType.OUT_OF_RANGE) {
            SpLog.debug(LOG_TAG, "iOS : AudioStreamType.OUT_OF_RANGE");
            return false;
        }

        // Bits 3 to 7 of byte 21 are reserved; after promotion the masked value is 0 to 248, so
        // any set reserved bit, including bit 7 of a negative byte, gives a positive value and the
        // data is rejected.
        if (((manufacturerData[21] & 0xF8) > 0)) {
            SpLog.debug(LOG_TAG, "reserved BLUETOOTH SPEC 0 bit is enabled");
            return false;
        }

        // Only bit 0 of byte 22 may be set; 0x01 passes, 0x03 fails.
        if ((manufacturerData[22] & 0xFE) > 0) {
            SpLog.debug(LOG_TAG, "reserved DEVICE STATUS bit is enabled");
            return false;
        }
        return true;
    }
}
