/*
 * Decodes a fixed audio advertisement layout from a manufacturer-data byte array into immutable
 * fields. The constructor only checks that at least 19 bytes are present, then reads bytes 2 to 18
 * at fixed offsets. Bytes 0 and 1 are not read, and any bytes past index 18 are ignored.
 * Multi-byte values are big-endian, byte 13 packs four fields into bit ranges, and each hasFlagN
 * getter tests one bit of the 16-bit status word built from bytes 10 and 11.
 */
package com.draratro.songpal.ble.central.data;

import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.ble.central.param.audio.v1.GroupStatus;
import com.draratro.songpal.ble.central.param.audio.v1.OutputChannel;
import com.draratro.songpal.util.modelinfo.ModelColor;

/**
 * SonyAudio data representation.
 */
public class SonyAudio {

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

    public SonyAudio(byte[] manufacturerData) {
        // The highest index read is 18, so fewer than 19 bytes would overrun; throwing here stops
        // a partially built object.
        if (!SonyAudio.isValidLength(manufacturerData)) {
            throw new IllegalArgumentException("Incorrect data length !");
        }

        // The & 0xFF makes the byte unsigned, so 0xFF reads as 255 rather than -1.
        this.protocolVersion = manufacturerData[2] & 0xFF;
        this.modelId = ModelId.fromByteCode(manufacturerData[3]);
        this.categoryCode = manufacturerData[4];
        this.modelColor = ModelColor.fromCode(manufacturerData[5]);
        // Big-endian over bytes 6 to 9, with each mask stripping sign extension; 01 02 03 04 gives
        // 0x01020304 = 16909060, while 80 00 00 00 gives Integer.MIN_VALUE.
        this.deviceId = ((manufacturerData[6] << 24) & 0xFF000000)
                + ((manufacturerData[7] << 16) & 0xFF0000)
                + ((manufacturerData[8] << 8 ) & 0xFF00)
                + (manufacturerData[9] & 0xFF);
        // Big-endian 16-bit value, always 0 to 65535; bytes 02 08 give 0x0208 = 520, so both
        // hasFlag512 and hasFlag8 return true.
        this.statusFlags = ((manufacturerData[10] << 8) & 0xFF00) + ((manufacturerData[11]) & 0xFF);
        // This byte is not masked, so values above 0x7F come out negative; 0xFF gives -1.
        this.volumeLevel = manufacturerData[12];
        // Byte 13 packs group status in bits 7-5, power in bit 4, output channel in bits 3-1 and
        // mute in bit 0. For 0xA5 (1010 0101) the group is 5, the power bit is 0, the channel is 2
        // and the mute bit is 1. Masking after the arithmetic shift keeps sign extension out.
        this.groupStatus = GroupStatus.fromCode((manufacturerData[13] >> 5) & 0x7);
        // A cleared bit means on, so 0xA5 gives powerOn true.
        this.powerOn = ( ( manufacturerData[13] >> 4 ) & 0x1 ) == 0;
        this.outputChannel = OutputChannel.fromCode((manufacturerData[13] >> 1) & 0x7);
        // Also inverted: a cleared bit 0 means muted, so 0xA5 gives muted false.
        this.muted = ( manufacturerData[13] & 0x1 ) == 0;
        // Big-endian like deviceId, so the timestamp is negative whenever the top bit of byte 14
        // is set.
        this.timestamp = ((manufacturerData[14] << 24) & 0xFF000000) + ((manufacturerData[15] << 16) & 0xFF0000)
                + ((manufacturerData[16] << 8) & 0xFF00) + (manufacturerData[17] & 0xFF) ;

        // Masked to unsigned, giving 0 to 255.
        this.counter = manufacturerData[18] & 0xFF;
    }

    /**
     * True only when every bit of controlFlag is set; every getter passes a single-bit mask, so
     * each one tests exactly one bit.
     */
    private boolean hasFlag(int controlFlag) {
        return (this.statusFlags & controlFlag) == controlFlag;
    }

    /**
     * Accepts any length of 19 or more and checks neither the header bytes nor the content.
     */
    public static boolean isValidLength(byte[] manufacturerData) {
        return manufacturerData.length >= 19;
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

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean hasFlag512() {
        return hasFlag(512);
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

    public boolean hasFlag256() {
        return hasFlag(256);
    }

    public boolean hasFlag1() {
        return hasFlag(1);
    }

    public boolean hasFlag2048() {
        return hasFlag(2048);
    }

    public boolean isMuted() {
        return this.muted;
    }

    public boolean isPowerOn() {
        return this.powerOn;
    }

}
