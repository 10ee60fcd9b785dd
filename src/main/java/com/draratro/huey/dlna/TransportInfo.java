/*
 * Holds a transport state code, a status string and a speed string, and moves them between
 * processes as a Parcelable or a byte blob. The state values are given by the TRANSPORT_STATE_
 * constants and the status strings by the TRANSPORT_STATUS_ constants. The Parcel layout is state,
 * status, speed, and it is read back in the same order.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportInfo implements Parcelable {
    public static final int TRANSPORT_STATE_NO_MEDIA_PRESENT = 6;
    public static final int TRANSPORT_STATE_PAUSED_PLAYBACK = 3;
    public static final int TRANSPORT_STATE_PAUSED_RECORDING = 4;
    public static final int TRANSPORT_STATE_PLAYING = 1;
    public static final int TRANSPORT_STATE_RECORDING = 5;
    public static final int TRANSPORT_STATE_STOPPED = 0;
    public static final int TRANSPORT_STATE_TRANSITIONING = 2;

    public static final String TRANSPORT_STATUS_ERROR_OCCURRED = "ERROR_OCCURRED";
    public static final String TRANSPORT_STATUS_OK = "OK";

    private int mState;
    private String mStatus;
    private String mSpeed;

    TransportInfo(int state, String status, String speed) {
        mState = state;
        mStatus = status;
        mSpeed = speed;
    }

    /**
     * -1 matches none of the TRANSPORT_STATE_ codes, so it marks a state that has not been set.
     */
    TransportInfo() {
        mState = -1;
        mStatus = new String("");
        mSpeed = new String("");
    }

    /**
     * Throws NullPointerException if the status or speed of src is null, for example after
     * src.free().
     */
    TransportInfo(TransportInfo src) {
        mState = src.mState;
        mStatus = new String(src.mStatus);
        mSpeed = new String(src.mSpeed);
    }

    /**
     * Must match the order in writeToParcel: the int state first, then status, then speed.
     */
    private TransportInfo(Parcel p) {
        mState = p.readInt();
        mStatus = p.readString();
        mSpeed = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel p, int flags) {
        p.writeInt(mState);
        p.writeString(mStatus);
        p.writeString(mSpeed);
    }
    public static final Parcelable.Creator<TransportInfo> CREATOR
            = new Parcelable.Creator<TransportInfo>() {
        public final TransportInfo createFromParcel(Parcel in) {
            return new TransportInfo(in);
        }

        public final TransportInfo[] newArray(int size) {
            return new TransportInfo[size];
        }
    };

    /**
     * Copies the marshalled bytes into a new array before the pooled Parcel is recycled.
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
     * A null blob gives null. setDataPosition(0) rewinds the Parcel after unmarshall, which leaves
     * the position at the end.
     */
    public static TransportInfo blob2TransportInfo(byte[] array) {
        if (array == null)
            return null;

        Parcel p = Parcel.obtain();
        p.unmarshall(array, 0, array.length);
        p.setDataPosition(0);
        TransportInfo info = new TransportInfo(p);
        p.recycle();
        return info;
    }

    /**
     * Clears only the strings, so getState still returns the stored code.
     */
    public void free() {
        mStatus = null;
        mSpeed = null;
    }

    public final String getSpeed() {
        return mSpeed;
    }

    public final int getState() {
        return mState;
    }

    public final String getStatus() {
        return mStatus;
    }
}

// vim:ts=4:sw=4:et
