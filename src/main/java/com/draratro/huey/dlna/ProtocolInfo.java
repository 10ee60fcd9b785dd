/*
 * Holds two string lists, source and sink entries, and moves them between processes as a
 * Parcelable or a marshalled byte blob. The Parcel layout is source count, sink count, source
 * array, then sink array. The private constructor reads both counts first to size the arrays, so
 * writeToParcel and that constructor must stay in step.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolInfo implements Parcelable {
    private String mSource[];
    private String mSink[];

    ProtocolInfo() {
        mSource = new String[0];
        mSink = new String[0];
    }

    /**
     * Copies each array element by element, so the new object shares no array with src. A null
     * element throws NullPointerException.
     */
    ProtocolInfo(ProtocolInfo src) {
        int i;

        mSource = new String[src.mSource.length];
        for (i = 0; i < mSource.length; i++)
            mSource[i] = new String(src.mSource[i]);
        mSink = new String[src.mSink.length];
        for (i = 0; i < mSink.length; i++)
            mSink[i] = new String(src.mSink[i]);
    }

    /**
     * Both counts precede either array in the Parcel, so both must be read before the first
     * readStringArray.
     */
    private ProtocolInfo(Parcel p) {
        final int sourceCount = p.readInt();
        final int sinkCount = p.readInt();
        mSource = new String[sourceCount];
        mSink = new String[sinkCount];
        p.readStringArray(mSource);
        p.readStringArray(mSink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int flags) {
        p.writeInt(mSource.length);
        p.writeInt(mSink.length);
        p.writeStringArray(mSource);
        p.writeStringArray(mSink);
    }
    public static final Parcelable.Creator<ProtocolInfo> CREATOR
            = new Parcelable.Creator<ProtocolInfo>() {
        public final ProtocolInfo createFromParcel(Parcel in) {
            return new ProtocolInfo(in);
        }

        public final ProtocolInfo[] newArray(int size) {
            return new ProtocolInfo[size];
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
     * Null input gives null. Otherwise the Parcel is rewound to 0 after unmarshall and read
     * through the private constructor.
     */
    public static ProtocolInfo blob2ProtocolInfo(byte[] array) {
        if (array == null)
            return null;

        Parcel p = Parcel.obtain();
        p.unmarshall(array, 0, array.length);
        p.setDataPosition(0);
        ProtocolInfo info = new ProtocolInfo(p);
        p.recycle();
        return info;
    }

    /**
     * Clears every element before dropping each array. A second call throws NullPointerException,
     * because mSource is then null.
     */
    final void free() {
        for (int i = 0; i < mSource.length; i++)
            mSource[i] = null;
        mSource = null;
        for (int i = 0; i < mSink.length; i++)
            mSink[i] = null;
        mSink = null;
    }

    /**
     * Returns the internal array, not a copy.
     */
    public final String[] getSink() {
        return mSink;
    }

    public final String[] getSource() {
        return mSource;
    }
}

// vim:ts=4:sw=4:et
