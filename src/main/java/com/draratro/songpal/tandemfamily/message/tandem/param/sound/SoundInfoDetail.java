package com.draratro.songpal.tandemfamily.message.tandem.param.sound;

/**
 * One detail value of a sound setting: its type, which also writes it to a payload, and the value.
 */
public class SoundInfoDetail {
    public final SoundInfoDetailType type;
    public final int value;

    public SoundInfoDetail(SoundInfoDetailType type, int value) {
        this.type = type;
        this.value = value;
    }

    public SoundInfoDetailType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
