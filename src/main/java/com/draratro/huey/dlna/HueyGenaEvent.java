package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GENA event carried as bytes. The field order in writeToParcel must match the Parcel
 * constructor.
 */
public class HueyGenaEvent implements Parcelable {
    // UDN of the service whose state variables have changed
    public String mUdn;

    // Event sequence number
    public int mSEQ;

    // Number of state variables whose values have changed
    public int mStateVariablesNum;

    // The names of the state variables whose values have changed
    public String[] mName;

    // The new values of the state variables
    public String[] mValue;

    /**
     * Default constructor.
     */
    public HueyGenaEvent() {
        // Count and arrays start consistent at zero, so a default event writes and reads back.
        this.mUdn = new String("");
        this.mSEQ = -1;
        this.mStateVariablesNum = 0;
        this.mName = new String[ 0 ];
        this.mValue = new String[ 0 ];
    }

    private HueyGenaEvent(Parcel in) {
        this.mUdn = in.readString();
        this.mSEQ = in.readInt();
        this.mStateVariablesNum = in.readInt();
        // Arrays are sized from the stored count. mStateVariablesNum must therefore equal the
        // lengths of mName and mValue when the event is written.
        this.mName = new String[ mStateVariablesNum ];
        in.readStringArray(mName);
        this.mValue = new String[ mStateVariablesNum ];
        in.readStringArray(mValue);
    }

    /**
     * The blob must be bytes produced by toByteArray. The event is fully read before the parcel is
     * recycled.
     */
    public static HueyGenaEvent blob2HueyGenaEvent(byte[] blob) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(blob, 0, blob.length);
        parcel.setDataPosition(0);

        HueyGenaEvent out = new HueyGenaEvent(parcel);

        parcel.recycle();
        return out;
    }

    /**
     * Describes the File descriptors if there are ones in the parcelable.
     *
     * @return always 0
     */
    public final int describeContents() {
       return 0;
    }

    public byte[] toByteArray() {
        int len;

        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);

        byte[] tmp = parcel.marshall();
        len = tmp.length;
        byte[] blob = new byte[len];
        System.arraycopy(tmp, 0, blob, 0, len);

        parcel.recycle();
        return blob;
    }

    /**
     * Writes the event contents to a parcelable object.
     *
     * @param out
     *            the object to write to.
     * @param flags
     *            flags specifying the writing types.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUdn);
        out.writeInt(mSEQ);
        out.writeInt(mStateVariablesNum);
        out.writeStringArray(mName);
        out.writeStringArray(mValue);

    }

}
