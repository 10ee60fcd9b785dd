/*
 * Decodes a lighting record of at least 15 bytes into fields in a single pass in the constructor,
 * which throws IllegalArgumentException on shorter input. Bytes 0 and 1 and anything after byte 14
 * are not read, and byte 9 packs three values.
 */
package com.draratro.songpal.ble.central.data;

import com.draratro.songpal.ble.central.param.lighting.AnimationData;
import com.draratro.songpal.ble.central.param.lighting.BeatInterval;
import com.draratro.songpal.ble.central.param.lighting.SoundState;

/**
 * A parser class for Lighting data.
 */
public class SonyLighting {

    private final int systemId;

    private final int animation2;

    private final int tempo;

    private final int lightingMode;

    private final BeatInterval beatInterval;

    private final int soundEffect;

    private final int status;

    private final SoundState soundState;

    private final AnimationData animation1;

    private final AnimationData animation2Data;

    private final AnimationData animation3;

    private final AnimationData animation4;

    /**
     * Checks only the length, not the content.
     */
    public static boolean isValidLength(final byte[] data) {
        return data.length >= 15;
    }

    public SonyLighting(final byte[] data) {
        if (!isValidLength(data)) {
            throw new IllegalArgumentException("Incorrect data length !");
        }

        // Masked to 0 to 255, unlike status, which keeps its sign.
        animation2 = data[2] & 0xFF;
        systemId = data[3] & 0xFF;
        // Big-endian 32-bit value in bytes 4..7
        tempo = (data[4] << 24 & 0xFF000000) + (data[5] << 16 & 0xFF0000) + (data[6] << 8 & 0xFF00) + (data[7] & 0xFF);
        // High nibble of byte 8, giving 0 to 15.
        lightingMode = (data[8] & 0xF0) >> 4;
        // Byte 9 packs the beat interval (bits 4 to 7), the sound effect (bits 2 to 3) and the
        // sound state (bits 0 to 1); 0x96 gives 9, 1 and 2.
        beatInterval = BeatInterval.fromValue((data[9] & 0xF0) >> 4);
        soundEffect = (data[9] & 0xC) >> 2;
        soundState = SoundState.fromValue((data[9] & 0x3));
        animation1 = new AnimationData(data[10]);
        animation2Data = new AnimationData(data[11]);
        animation3 = new AnimationData(data[12]);
        animation4 = new AnimationData(data[13]);
        // Not masked, so 0x80 and above become negative.
        status = data[14];
    }

    /**
     * Returns the AnimationData built from byte 11, not the int read from byte 2.
     */
    public AnimationData getAnimation2() {
        return animation2Data;
    }

    public AnimationData getAnimation3() {
        return animation3;
    }

    public AnimationData getAnimation4() {
        return animation4;
    }

    public AnimationData getAnimation1() {
        return animation1;
    }

    public BeatInterval getBeatInterval() {
        return beatInterval;
    }

    public SoundState getSoundState() {
        return soundState;
    }

}
