package com.draratro.songpal.tandemfamily.message.mdr.param;

/**
 * Capability entry: one virtual phones (VPT) preset the device offers and its name.
 */
public class VptPreset {
    private final VptPresetId id;
    private final String name;

    public VptPreset(VptPresetId id, String name) {
        this.id = id;
        this.name = name;
    }

    public VptPresetId getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
