/*
 * Holds sound effect preset values (bass, surround, reverb, normalizer, loudness and balance
 * settings, plus two integer maps) and carries them across processes as a Parcelable.
 * writeToParcel and readFromParcel walk the fields in the same fixed order, which differs from
 * declaration order, and both handle the two maps through writeMap and readMap. A new instance
 * starts with every flag false, every level zero and both maps empty.
 */
package com.draratro.walkman.izmaudiomanager.preset;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PresetSettings
        implements Parcelable {
    /**
     * Used by the platform to rebuild instances from a parcel. newArray returns arrays whose
     * elements are all null.
     */
    public static final Parcelable.Creator<PresetSettings> CREATOR = new Parcelable.Creator<PresetSettings>() {
        public PresetSettings createFromParcel(Parcel parcel) {
            return new PresetSettings(parcel);
        }

        public PresetSettings[] newArray(int size) {
            return new PresetSettings[size];
        }
    };
    private int bassLevel;
    private boolean bassBoostEnabled;
    private boolean balanceEnabled;
    private boolean soundEffectEnabled;
    private boolean surroundEnabled;
    private int surroundLevel;
    private boolean reverbEnabled;
    private int reverbLevel;
    private int reverbDecay;
    private boolean normalizerEnabled;
    private int normalizerLevel;
    private boolean loudnessEnabled;
    /**
     * Keys and values are plain ints in the parcel. Neither map is null after either constructor,
     * which writeMap relies on.
     */
    private Map<Integer, Integer> equalizerBands;
    private Map<Integer, Integer> customEffectValues;

    public PresetSettings() {
        this.soundEffectEnabled = false;
        this.bassBoostEnabled = false;
        this.loudnessEnabled = false;
        this.bassLevel = 0;
        this.equalizerBands = new HashMap<>();
        this.surroundEnabled = false;
        this.surroundLevel = 0;
        this.reverbEnabled = false;
        this.reverbLevel = 0;
        this.reverbDecay = 0;
        this.balanceEnabled = false;
        this.customEffectValues = new HashMap<>();
        this.normalizerEnabled = false;
        this.normalizerLevel = 0;
    }

    private PresetSettings(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Swapping two lines shifts every later
     * value, for example an int would be read where a boolean was written.
     */
    private void readFromParcel(Parcel parcel) {
        this.soundEffectEnabled = parcel.readBoolean();
        this.bassBoostEnabled = parcel.readBoolean();
        this.loudnessEnabled = parcel.readBoolean();
        this.bassLevel = parcel.readInt();
        this.equalizerBands = readMap(parcel);
        this.surroundEnabled = parcel.readBoolean();
        this.surroundLevel = parcel.readInt();
        this.reverbEnabled = parcel.readBoolean();
        this.reverbLevel = parcel.readInt();
        this.reverbDecay = parcel.readInt();
        this.balanceEnabled = parcel.readBoolean();
        this.customEffectValues = readMap(parcel);
        this.normalizerEnabled = parcel.readBoolean();
        this.normalizerLevel = parcel.readInt();
    }

    /**
     * The format is a count followed by that many key, value int pairs. A count of 0 gives an
     * empty map, a negative count makes the HashMap constructor throw, and a repeated key keeps
     * its last value.
     */
    private Map<Integer, Integer> readMap(Parcel parcel) {
        int count = parcel.readInt();
        HashMap<Integer, Integer> map = new HashMap<>(count);
        for (int index = 0; index < count; index++) {
            int key = parcel.readInt();
            int value = parcel.readInt();
            map.put(Integer.valueOf(key), Integer.valueOf(value));
        }
        return map;
    }

    /**
     * Entries come out in HashMap iteration order, so equal maps may give different layouts. For
     * example, {1=5, 2=-3} writes 2 and then either 1,5,2,-3 or 2,-3,1,5.
     */
    private void writeMap(Parcel parcel, Map<Integer, Integer> map) {
        parcel.writeInt(map.size());
        Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            parcel.writeInt(entry.getKey().intValue());
            parcel.writeInt(entry.getValue().intValue());
        }
    }

    /**
     * 0 means no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBoolean(this.soundEffectEnabled);
        parcel.writeBoolean(this.bassBoostEnabled);
        parcel.writeBoolean(this.loudnessEnabled);
        parcel.writeInt(this.bassLevel);
        writeMap(parcel, this.equalizerBands);
        parcel.writeBoolean(this.surroundEnabled);
        parcel.writeInt(this.surroundLevel);
        parcel.writeBoolean(this.reverbEnabled);
        parcel.writeInt(this.reverbLevel);
        parcel.writeInt(this.reverbDecay);
        parcel.writeBoolean(this.balanceEnabled);
        writeMap(parcel, this.customEffectValues);
        parcel.writeBoolean(this.normalizerEnabled);
        parcel.writeInt(this.normalizerLevel);
    }
}
