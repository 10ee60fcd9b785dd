/*
 * Carries a list of preset names and moves it between processes as a Parcelable or a byte blob.
 * The count is written before the names, so the reader can size the array before filling it. Two
 * preset names are given as constants.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PresetNameList implements Parcelable {
    private String mPresetNameList[];

    public static final String FACTORY_DEFAULTS = "FactoryDefaults";
    public static final String INSTALLATION_DEFAULTS = "InstallationDefaults";

    /**
     * Copies every name into a new array. A null entry in src throws NullPointerException.
     */
    PresetNameList(PresetNameList src) {
        mPresetNameList = new String[src.mPresetNameList.length];
        for (int i = 0; i < mPresetNameList.length; i++)
            mPresetNameList[i] = new String(src.mPresetNameList[i]);
    }

    PresetNameList() {
        mPresetNameList = new String[0];
    }

    /**
     * The leading int sizes the array that readStringArray then fills, which matches the
     * count-then-array layout of writeToParcel.
     */
    private PresetNameList(Parcel p) {
        mPresetNameList = new String[p.readInt()];
        p.readStringArray(mPresetNameList);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int flags) {
        p.writeInt(mPresetNameList.length);
        p.writeStringArray(mPresetNameList);
    }
    public static final Parcelable.Creator<PresetNameList> CREATOR
            = new Parcelable.Creator<PresetNameList>() {
        public PresetNameList createFromParcel(Parcel in) {
            return new PresetNameList(in);
        }

        public PresetNameList[] newArray(int size) {
            return new PresetNameList[size];
        }
    };

    public byte[] toByteArray() {
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        byte bytes[] = p.marshall();
        byte array[] = new byte[bytes.length];
        System.arraycopy(bytes, 0, array, 0, bytes.length);
        p.recycle();
        return array;
    }

    /**
     * A null array throws NullPointerException at array.length. The Parcel is rewound to 0 after
     * unmarshall so that reading starts at the count.
     */
    public static PresetNameList blob2PresetNameList(byte array[]) {
        Parcel p = Parcel.obtain();
        p.unmarshall(array, 0, array.length);
        p.setDataPosition(0);
        PresetNameList info = new PresetNameList(p);
        p.recycle();
        return info;
    }

    /**
     * After this call, getNameList returns null, and writeToParcel or the copy constructor throw
     * NullPointerException.
     */
    void free() {
        mPresetNameList = null;
    }

    /**
     * Returns the internal array itself, so changes made by the caller show in this object.
     */
    public String[] getNameList() {
        return mPresetNameList;
    }
}

// vim:ts=4:sw=4:et
