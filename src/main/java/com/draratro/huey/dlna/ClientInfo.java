/*
 * Describes one client by a mode flag plus MAC address, IP address, friendly name and an AV client
 * info string, and converts it to and from bytes through an Android Parcel. toByteArray writes
 * with writeToParcel and marshals the result, while blob2ClientInfo unmarshals bytes and reads
 * them back through the Parcel constructor, so the field order in those two methods must stay
 * identical. The public constructors replace null strings with empty ones, but the setters store
 * null as given.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClientInfo implements Parcelable {

    /**
     * ACCESS_MODE_ALLOWED and REGISTER_MODE_AUTO are both 0, so a stored flag of 0 alone does not
     * show which set of constants it came from.
     */
    public static final int ACCESS_MODE_ALL = 100;
    public static final int ACCESS_MODE_ALLOWED = 0;
    public static final int ACCESS_MODE_DENIED = 2;
    public static final int ACCESS_MODE_PENDING = 1;
    public static final int REGISTER_MODE_AUTO = 0;
    public static final int REGISTER_MODE_MANUAL = 1;

    private String mMacAddress;
    private int mModeFlag;
    private String mIpAddress;
    private String mFriendlyName;
    private String mAvClientInfo;

    /**
     * Defaults to REGISTER_MODE_AUTO and empty strings, so the getters return no null until a
     * setter stores one.
     */
    public ClientInfo() {
        mModeFlag = REGISTER_MODE_AUTO;
        mMacAddress = "";
        mIpAddress = "";
        mFriendlyName = "";
        mAvClientInfo = "";
    }

    public ClientInfo(int modeFlag, String macAddress, String ipAddress, String friendlyName, String avClientInfo) {
        mModeFlag = modeFlag;
        if (macAddress != null) {
            mMacAddress = macAddress;
        } else {
            mMacAddress = "";
        }
        if (ipAddress != null) {
            mIpAddress = ipAddress;
        } else {
            mIpAddress = "";
        }
        if (friendlyName != null) {
            mFriendlyName = friendlyName;
        } else {
            mFriendlyName = "";
        }
        if (avClientInfo != null) {
            mAvClientInfo = avClientInfo;
        } else {
            mAvClientInfo = "";
        }
    }

    /**
     * Copies the field references; Strings are immutable, so a later setter on either object does
     * not affect the other.
     */
    public ClientInfo(ClientInfo in) {
        mModeFlag = in.mModeFlag;
        mMacAddress = in.mMacAddress;
        mIpAddress = in.mIpAddress;
        mFriendlyName = in.mFriendlyName;
        mAvClientInfo = in.mAvClientInfo;
    }

    /**
     * Reads the mode, then the four strings, in writeToParcel's order; swapping any two reads
     * would put values into the wrong fields.
     */
    private ClientInfo(Parcel in) {
        mModeFlag = in.readInt();
        mMacAddress = in.readString();
        mIpAddress = in.readString();
        mFriendlyName = in.readString();
        mAvClientInfo = in.readString();
    }

    public static ClientInfo blob2ClientInfo(byte[] blob) {
        Parcel out = Parcel.obtain();
        out.unmarshall(blob, 0, blob.length);
        // Resets the position that unmarshall leaves at the end of the data, so reading starts at
        // the first field.
        out.setDataPosition(0);

        ClientInfo ret = new ClientInfo(out);

        out.recycle();
        return ret;
    }

    private void free() {
        mMacAddress = null;
        mIpAddress = null;
        mFriendlyName = null;
        mAvClientInfo = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getAvClientInfo() {
        return mAvClientInfo;
    }

    public final String getFriendlyName() {
        return mFriendlyName;
    }

    public final String getIpAddress() {
        return mIpAddress;
    }

    public final String getMacAddress() {
        return mMacAddress;
    }

    public final int getModeFlag() {
        return mModeFlag;
    }

    /**
     * Unlike the constructors, the setters do no null check; writeString and readString carry a
     * null through a round trip.
     */
    public final void setAvClientInfo(String avClientInfo) {
        mAvClientInfo = avClientInfo;
    }

    public final void setFriendlyName(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public final void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public final void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public final void setModeFlag(int modeFlag) {
        mModeFlag = modeFlag;
    }

    public byte[] toByteArray() {
        byte ret[], raw[];
        Parcel in = Parcel.obtain();
        writeToParcel(in, 0);
        raw = in.marshall();
        // Copies the marshalled bytes into a new array before the parcel is recycled.
        ret = new byte[raw.length];
        System.arraycopy(raw, 0, ret, 0, ret.length);
        in.recycle();
        return ret;
    }

    public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(mModeFlag);
        out.writeString(mMacAddress);
        out.writeString(mIpAddress);
        out.writeString(mFriendlyName);
        out.writeString(mAvClientInfo);
    }

    private static final String TAG = "Huey";
}
