/*
 * Saved state that stores, after the base state, whether the dialog was showing and the dialog's
 * own Bundle. The Parcel constructor must read the int flag and the bundle in the same order
 * writeToParcel writes them, so the two methods change together.
 */
package com.draratro.songpal.acpreference;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

class AcDialogPreference$SavedState extends AcPreference$BaseSavedState {
    public static final Parcelable.Creator CREATOR;
    Bundle dialogState;
    boolean isDialogShowing;

    static {
        CREATOR = new DialogStateCreator();
    }

    public AcDialogPreference$SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public AcDialogPreference$SavedState(Parcel parcel) {
        super(parcel);
        this.isDialogShowing = parcel.readInt() == 1;
        this.dialogState = parcel.readBundle();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.isDialogShowing ? 1 : 0);
        parcel.writeBundle(this.dialogState);
    }
}
