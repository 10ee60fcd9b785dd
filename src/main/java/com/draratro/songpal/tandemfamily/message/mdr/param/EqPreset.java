package com.draratro.songpal.tandemfamily.message.mdr.param;

/**
 * Capability entry: one equalizer preset the device offers and its name.
 */
public class EqPreset {
    private final EqPresetId id;
    private final String name;

    public EqPreset(EqPresetId id, String name) {
        this.id = id;
        this.name = name;
    }

    public EqPresetId getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
