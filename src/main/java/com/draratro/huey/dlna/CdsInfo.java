/*
 * Keeps a list of name/value string pairs and moves it to and from bytes through an Android
 * Parcel. toByteArray writes with writeToParcel and marshals the result, and blob2CdsInfo
 * unmarshals bytes and reads them back through the Parcel constructor. Both depend on one layout:
 * name count, value count, names, values.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class CdsInfo implements Parcelable {

    /**
     * Parallel arrays: entry i of mName pairs with entry i of mValue, and add keeps their lengths
     * equal.
     */
    private String[] mName;
    private String[] mValue;

    CdsInfo() {
        mName = new String[0];
        mValue = new String[0];
    }

    /**
     * Deep copy with a fresh String per element; a null element in the source throws
     * NullPointerException.
     */
    CdsInfo(CdsInfo in) {
        int i, size;
        size = in.mName.length;
        mName = new String[size];
        for (i = 0; i < size; i++) {
            mName[i] = new String(in.mName[i]);
        }
        size = in.mValue.length;
        mValue = new String[size];
        for (i = 0; i < size; i++) {
            mValue[i] = new String(in.mValue[i]);
        }
    }

    /**
     * Reads the two counts first to size the arrays that readStringArray then fills, in the same
     * order writeToParcel wrote them.
     */
    private CdsInfo(Parcel in) {
        int nameSize = in.readInt();
        int valueSize = in.readInt();
        mName = new String[nameSize];
        mValue = new String[valueSize];

        in.readStringArray(mName);
        in.readStringArray(mValue);
    }

    public static CdsInfo blob2CdsInfo(byte[] blob) {
        Parcel out = Parcel.obtain();
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // the constructor reads.
        out.unmarshall(blob, 0, blob.length);
        out.setDataPosition(0);

        CdsInfo ret = new CdsInfo(out);

        out.recycle();
        return ret;
    }

    private final void free() {
        int i;
        for (i = 0; i < mName.length; i++) {
            mName[i] = null;
        }
        mName = null;

        for (i = 0; i < mValue.length; i++) {
            mValue[i] = null;
        }
        mValue = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each call reallocates and copies both arrays, so n calls copy about n²/2 strings; for
     * example names [a] plus b becomes [a, b]. A null argument throws NullPointerException.
     */
    void add(String name, String value) {
        int i, size;
        size = mName.length;
        String[] oldName = mName;
        mName = new String[size + 1];

        for (i = 0; i < size; i++) {
            mName[i] = new String(oldName[i]);
        }
        mName[i] = new String(name);

        size = mValue.length;
        String[] oldValue = mValue;
        mValue = new String[size + 1];

        for (i = 0; i < size; i++) {
            mValue[i] = new String(oldValue[i]);
        }
        mValue[i] = new String(value);
    }

    /**
     * Returns the live array, so writes through it change this object.
     */
    public final String[] getName() {
        return mName;
    }

    public final String[] getValue() {
        return mValue;
    }

    public byte[] toByteArray() {
        byte ret[], raw[];
        Parcel in = Parcel.obtain();
        writeToParcel(in, 0);
        raw = in.marshall();
        ret = new byte[raw.length];
        System.arraycopy(raw, 0, ret, 0, ret.length);
        in.recycle();
        return ret;
    }

    public static final Parcelable.Creator<CdsInfo> CREATOR = new Parcelable.Creator<CdsInfo>() {
        @Override
        public final CdsInfo createFromParcel(Parcel in) {
            return new CdsInfo(in);
        }

        @Override
        public final CdsInfo[] newArray(int size) {
            return new CdsInfo[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(mName.length);
        out.writeInt(mValue.length);
        out.writeStringArray(mName);
        out.writeStringArray(mValue);
    }
}
