/*
 * Saved state for the multi-select preference that adds the selected values as a string array
 * after the base state. On reading, the array length is taken from the parcel, an array of that
 * size is filled by readStringArray, and its items go into a new set.
 */
package com.draratro.songpal.acpreference;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

class AcMultiSelectListPreference$SavedState extends AcPreference$BaseSavedState {
    public static final Parcelable.Creator CREATOR = new MultiSelectSavedStateCreator();
    Set values;

    public AcMultiSelectListPreference$SavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public AcMultiSelectListPreference$SavedState(Parcel parcel) {
        super(parcel);
        // The set is created before the read, so it is never null even if reading fails.
        this.values = new HashSet();
        // readStringArray reads the length itself, so only peek at it here
        int position = parcel.dataPosition();
        String[] strings = new String[parcel.readInt()];
        parcel.setDataPosition(position);
        try {
            parcel.readStringArray(strings);
            for (Object value : strings) {
                this.values.add(value);
            }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeStringArray((String[]) this.values.toArray(new String[0]));
    }
}
