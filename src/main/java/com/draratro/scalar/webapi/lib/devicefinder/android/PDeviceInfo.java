/*
 * writeToParcel writes the seven DeviceInfo strings in a fixed order, and the private Parcel
 * constructor reads them back in that same order. Moving a line on either side shifts values into
 * the wrong fields.
 */
package com.draratro.scalar.webapi.lib.devicefinder.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.scalar.webapi.lib.devicefinder.DeviceInfo;

/**
 * A DeviceInfo that travels in an Intent: the broadcast of a discovered device carries it, and the
 * receiver reads it back as a DeviceInfo.
 */
public class PDeviceInfo extends DeviceInfo implements Parcelable {

    public PDeviceInfo(DeviceInfo info) {
        super(info);
    }

    /**
     * Java evaluates the arguments left to right, so the seven reads follow the write order,
     * niName first and message last.
     */
    private PDeviceInfo(Parcel in) {
        super(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(niName);
        dest.writeString(usn);
        dest.writeString(uuid);
        dest.writeString(ddLocation);
        dest.writeString(server);
        dest.writeString(nt);
        dest.writeString(message);
    }

    /**
     * Android looks up this public static field by name to rebuild the object from a parcel and to
     * size arrays of it.
     */
    public static final Creator<PDeviceInfo> CREATOR = new Creator<PDeviceInfo>() {
        @Override
        public PDeviceInfo createFromParcel(Parcel in) {
            return new PDeviceInfo(in);
        }

        @Override
        public PDeviceInfo[] newArray(int size) {
            return new PDeviceInfo[size];
        }
    };
}
