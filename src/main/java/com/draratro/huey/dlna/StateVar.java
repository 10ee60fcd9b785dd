/*
 * Describes one state variable: its name, data type, allowed values, an optional integer range and
 * its current value. It is passed between processes as a Parcelable. The Parcel layout writes the
 * allowed-values count before the array so the reader can size it. The field order in
 * writeToParcel and in the private constructor must match.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class StateVar implements Parcelable
{
    private String mName;
    private String mDataType;
    private String mAllowedValues[];
    /**
     * Kept as an int so it can be parcelled directly. getHasAllowedRange treats only the value 1
     * as true.
     */
    private int mHasAllowedRange;
    private int mAllowedRangeMin;
    private int mAllowedRangeMax;
    private int mAllowedRangeStep;
    private String mValue;

    /**
     * Deep copies the name, type and allowed values, while mValue shares the same String
     * reference. A null name, type or array in src throws NullPointerException.
     */
    StateVar(StateVar src)
    {
        mName = new String(src.mName);
        mDataType = new String(src.mDataType);
        mAllowedValues = new String[src.mAllowedValues.length];
        for (int i = 0; i < mAllowedValues.length; i++)
            mAllowedValues[i] = new String(src.mAllowedValues[i]);
        mHasAllowedRange = src.mHasAllowedRange;
        mAllowedRangeMin = src.mAllowedRangeMin;
        mAllowedRangeMax = src.mAllowedRangeMax;
        mAllowedRangeStep = src.mAllowedRangeStep;
        mValue = src.mValue;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The count read here sizes mAllowedValues before readStringArray fills it, matching the
     * layout of writeToParcel.
     */
    private StateVar(Parcel p)
    {
        mName = p.readString();
        mDataType = p.readString();
        mAllowedValues = new String[p.readInt()];
        p.readStringArray(mAllowedValues);
        mHasAllowedRange = p.readInt();
        mAllowedRangeMin = p.readInt();
        mAllowedRangeMax = p.readInt();
        mAllowedRangeStep = p.readInt();
        mValue = p.readString();
    }

    public void writeToParcel(Parcel p, int flags)
    {
        p.writeString(mName);
        p.writeString(mDataType);
        p.writeInt(mAllowedValues.length);
        p.writeStringArray(mAllowedValues);
        p.writeInt(mHasAllowedRange);
        p.writeInt(mAllowedRangeMin);
        p.writeInt(mAllowedRangeMax);
        p.writeInt(mAllowedRangeStep);
        p.writeString(mValue);
    }
    public static final Parcelable.Creator<StateVar> CREATOR
            = new Parcelable.Creator<StateVar>()
    {
        public StateVar createFromParcel(Parcel in)
        {
            return new StateVar(in);
        }

        public StateVar[] newArray(int size)
        {
            return new StateVar[size];
        }
    };

    public int getAllowedRangeMax()
    {
        return mAllowedRangeMax;
    }

    public int getAllowedRangeMin()
    {
        return mAllowedRangeMin;
    }

    public int getAllowedRangeStep()
    {
        return mAllowedRangeStep;
    }

    public String[] getAllowedValues()
    {
        return mAllowedValues;
    }

    public String getDataType()
    {
        return mDataType;
    }

    /**
     * Any value other than 1, including the default 0, yields false.
     */
    public boolean getHasAllowedRange()
    {
        return (mHasAllowedRange == 1) ? true : false;
    }

    public String getName()
    {
        return mName;
    }

    public String getValue()
    {
        return mValue;
    }

    /**
     * Strings and array start empty. The range fields keep the Java default of 0, so
     * getHasAllowedRange returns false.
     */
    StateVar()
    {
        mName = new String("");
        mDataType = new String("");
        mAllowedValues = new String[0];
        mValue = new String("");
    }

    /**
     * After this call the getters return null, and writeToParcel throws NullPointerException at
     * mAllowedValues.length.
     */
    void free()
    {
        mName = null;
        mDataType = null;
        mAllowedValues = null;
        mValue = null;
    }
}

// vim:ts=4:sw=4:et
