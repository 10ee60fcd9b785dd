/*
 * Base for tuner presets, identified only by a mutable index. Subclasses supply the display name
 * and the auto-preset test, and equality requires the exact same runtime class and the same index.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import android.content.Context;

/**
 * TunerのPresetを表す基底クラス
 */
public abstract class TunerPresetBase {

    /**
     * The index is the only state that equals and hashCode read.
     */
    protected int index;

    public TunerPresetBase(int index) {
        this.index = index;
    }

    public abstract String getDisplayName(final Context context);

    /**
     * Changing the index also changes hashCode, so a preset stored in a hash-based collection
     * should not be re-indexed while it is stored there.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public abstract boolean isAutoPreset();

    /**
     * getClass() comparison means a subclass instance never equals an instance of another
     * subclass, even when their indexes match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        final TunerPresetBase other = (TunerPresetBase) o;
        if (index != other.index) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 31 + index;
    }

}
