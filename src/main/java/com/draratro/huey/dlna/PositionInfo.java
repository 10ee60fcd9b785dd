/*
 * Holds one snapshot of a playback position and moves it between processes, either as a Parcelable
 * or as a marshalled byte blob. It stores a track index, duration, metadata, URI, relative and
 * absolute time strings, and two counters. The private Parcel constructor and writeToParcel must
 * handle the eight fields in the same order. toByteArray and blob2PositionInfo wrap that same
 * layout in a pooled Parcel, so a blob only reads back correctly when writer and reader agree on
 * the order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PositionInfo implements Parcelable {
    private int mTrack;
    private String mTrackDuration;
    private String mTrackMetaData;
    private String mTrackURI;
    private String mRelTime;
    private String mAbsTime;
    private int mRelCount;
    private int mAbsCount;

    PositionInfo(int index, String duration, String metaData, String uri,
            String relTime, String absTime, int relCount, int absCount) {
        mTrack = index;
        mTrackDuration = duration;
        mTrackMetaData = metaData;
        mTrackURI = uri;
        mRelTime = relTime;
        mAbsTime = absTime;
        mRelCount = relCount;
        mAbsCount = absCount;
    }

    /**
     * Unknown position: the index and counters are -1 and the strings are empty rather than null,
     * so a fresh instance can be copied and parcelled.
     */
    PositionInfo() {
        mTrack = -1;
        mTrackDuration = new String("");
        mTrackMetaData = new String("");
        mTrackURI = new String("");
        mRelTime = new String("");
        mAbsTime = new String("");
        mRelCount = -1;
        mAbsCount = -1;
    }

    /**
     * Deep copy of the strings. It throws NullPointerException if any string field of src is null,
     * for example after src.free().
     */
    PositionInfo(PositionInfo src) {
        mTrack = src.mTrack;
        mTrackDuration = new String(src.mTrackDuration);
        mTrackMetaData = new String(src.mTrackMetaData);
        mTrackURI = new String(src.mTrackURI);
        mRelTime = new String(src.mRelTime);
        mAbsTime = new String(src.mAbsTime);
        mRelCount = src.mRelCount;
        mAbsCount = src.mAbsCount;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    private PositionInfo(Parcel p) {
        mTrack = p.readInt();
        mTrackDuration = p.readString();
        mTrackMetaData = p.readString();
        mTrackURI = p.readString();
        mRelTime = p.readString();
        mAbsTime = p.readString();
        mRelCount = p.readInt();
        mAbsCount = p.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int flags) {
        p.writeInt(mTrack);
        p.writeString(mTrackDuration);
        p.writeString(mTrackMetaData);
        p.writeString(mTrackURI);
        p.writeString(mRelTime);
        p.writeString(mAbsTime);
        p.writeInt(mRelCount);
        p.writeInt(mAbsCount);
    }
    public static final Parcelable.Creator<PositionInfo> CREATOR
            = new Parcelable.Creator<PositionInfo>() {
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };

    /**
     * Writes into a pooled Parcel and copies the marshalled bytes into a new array before
     * recycle() returns the Parcel to the pool.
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
     * A null blob gives null. unmarshall leaves the read position at the end of the data, so
     * setDataPosition(0) is needed before the fields are read back.
     */
    public static PositionInfo blob2PositionInfo(byte[] array) {
        if (array == null)
            return null;

        Parcel p = Parcel.obtain();
        p.unmarshall(array, 0, array.length);
        p.setDataPosition(0);
        PositionInfo info = new PositionInfo(p);
        p.recycle();
        return info;
    }

    /**
     * Drops only the string references, while the int fields keep their values. Afterwards the
     * string getters return null and the copy constructor throws.
     */
    public final void free() {
        mTrackDuration = null;
        mTrackMetaData = null;
        mTrackURI = null;
        mRelTime = null;
        mAbsTime = null;
    }

    public final int getAbsCount() {
        return mAbsCount;
    }

    public final String getAbsTime() {
        return mAbsTime;
    }

    public final int getRelCount() {
        return mRelCount;
    }

    public final String getRelTime() {
        return mRelTime;
    }

    public final String getTrackDuration() {
        return mTrackDuration;
    }

    public final String getTrackMetaData() {
        return mTrackMetaData;
    }

    public final String getTrackURI() {
        return mTrackURI;
    }
}

// vim:ts=4:sw=4:et
