/*
 * Holds one DAB tuner preset: an index kept by the base class, an ensemble id and a name. An
 * ensemble id of -1 marks an auto preset, which shows a string resource instead of the stored
 * name.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

import android.content.Context;

public class TunerPresetDab extends TunerPresetBase {
    private final long ensembleId;
    private final String name;

    public TunerPresetDab(final int index, final long ensembleId, final String name) {
        super(index);
        this.ensembleId = ensembleId;
        this.name = name;
    }

    public long getEnsembleId() {
        return ensembleId;
    }

    @Override
    public String getDisplayName(final Context context) {
        // 2131230878: string resource id
        return isAutoPreset() ? context.getString(2131230878) : name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isAutoPreset() {
        return (-1L == ensembleId);
    }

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

        // Equality and hashCode use only the index, so two presets with the same index but
        // different ensemble ids or names are equal; the getClass check keeps other preset
        // subclasses from ever matching.
        TunerPresetBase target = (TunerPresetBase) o;
        if (index != target.index) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return 31 + index;
    }
}
