/*
 * Holds the play mode and the recording quality mode as strings and moves them as a Parcelable or
 * a marshalled byte blob. Play mode is written and read first.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportSettings implements Parcelable {
    private String mPlayMode;
    private String mRecQualityMode;

    /**
     * Deep copy. A null field in src throws NullPointerException.
     */
    TransportSettings(TransportSettings src) {
        mPlayMode = new String(src.mPlayMode);
        mRecQualityMode = new String(src.mRecQualityMode);
    }

    /**
     * Empty strings rather than null, so a new instance can be copied and parcelled.
     */
    TransportSettings() {
        mPlayMode = new String("");
        mRecQualityMode = new String("");
    }

    private TransportSettings(Parcel p) {
        mPlayMode = p.readString();
        mRecQualityMode = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int flags) {
        p.writeString(mPlayMode);
        p.writeString(mRecQualityMode);
    }
    public static final Parcelable.Creator<TransportSettings> CREATOR
            = new Parcelable.Creator<TransportSettings>() {
        public final TransportSettings createFromParcel(Parcel in) {
            return new TransportSettings(in);
        }

        public final TransportSettings[] newArray(int size) {
            return new TransportSettings[size];
        }
    };

    /**
     * Writes into a pooled Parcel and copies the marshalled bytes into a new array before
     * recycling the Parcel.
     */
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
     * A null array throws NullPointerException at array.length. The Parcel is rewound to 0 before
     * the two strings are read.
     */
    public static TransportSettings blob2TransportSettings(byte[] array) {
        Parcel p = Parcel.obtain();
        p.unmarshall(array, 0, array.length);
        p.setDataPosition(0);
        TransportSettings info = new TransportSettings(p);
        p.recycle();
        return info;
    }

    /**
     * Nulls both mode strings, after which the copy constructor would throw NullPointerException.
     */
    private void free() {
        mPlayMode = null;
        mRecQualityMode = null;
    }
    public String getPlayMode() {
        return mPlayMode;
    }

    public String getRecQualityMode() {
        return mRecQualityMode;
    }
}

// vim:ts=4:sw=4:et
