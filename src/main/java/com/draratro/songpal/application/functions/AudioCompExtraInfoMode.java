/*
 * Wraps a single int mode as a Parcelable, and the Parcel constructor reads back exactly the one
 * int that writeToParcel writes.
 */
package com.draratro.songpal.application.functions;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioCompExtraInfoMode implements Parcelable {
    private int mode = -1;
    public AudioCompExtraInfoMode(int mode) {
        this.mode = mode;
    }

    public AudioCompExtraInfoMode(Parcel in) {
        mode = in.readInt();
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mode);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;

        if (o != null) {
            // Only the mode value is compared, so instances of two different subclasses with the
            // same mode count as equal.
            if (mode == ((AudioCompExtraInfoMode) o).mode) {
                ret = true;
            }
        }

        return ret;
    }

    public static final Parcelable.Creator CREATOR = new AudioCompExtraInfoModeCreator();
}
