package com.draratro.songpal.tandemfamily.message.mdr.param;

/**
 * Capability entry: one ambient sound mode the device offers and its level.
 */
public class Asm {
    private final AsmId id;
    private final int level;

    public Asm(AsmId id, int level) {
        this.id = id;
        this.level = level;
    }

    public AsmId getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }
}
