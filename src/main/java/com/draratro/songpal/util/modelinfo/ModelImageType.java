/*
 * Image variants of a model, each carrying the suffix that ModelImageUtil appends to the image
 * name; the empty NORMAL suffix is never appended.
 */
package com.draratro.songpal.util.modelinfo;

public enum ModelImageType {
    NORMAL(""),
    LEFT("left"),
    RIGHT("right"),
    CRADLE("cradle");

    private final String suffix;

    private ModelImageType(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return this.suffix;
    }
}
