/*
 * Mutable width and height pair whose setters return this so calls chain, as in new
 * AdSize().setWidth(320).setHeight(50).
 */
package com.draratro.snc.ad.common;

public final class AdSize {
    public int width;
    public int height;

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public final AdSize setHeight(int i) {
        this.height = i;
        return this;
    }

    public final AdSize setWidth(int i) {
        this.width = i;
        return this;
    }
}
