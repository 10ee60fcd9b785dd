/*
 * Copies a FunctionSource into final fields so it can be sent in a Parcel. The icon is kept as its
 * string key, and IconIdInfo is rebuilt from that key on every getIconIdInfo call. writeToParcel
 * and the Parcel constructor must handle the same eight fields in the same order. Enums travel as
 * ordinals, so both sides need identical Type and NavigationType constant order.
 */
package com.draratro.songpal.app.view.functions;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.app.model.device.FunctionSource;

public class ParcelableFunctionSource implements FunctionSource, Parcelable {
    private final Type type;
    private final String name;
    private final int index;
    private final boolean enabled;
    private final NavigationType navigationType;
    private final String title;
    private final String iconId;
    private final String id;

    /**
     * Values are read once here, so the copy doesn't follow later changes in source.
     */
    public ParcelableFunctionSource(FunctionSource source){
        this.type = source.getType();
        this.name = source.getFunctionName();
        this.index = source.getIndex();
        this.enabled = source.isAvailable();
        this.navigationType = source.getNavigationType();
        this.title = source.getTitle();
        this.iconId = source.getIconIdInfo().getKey();
        this.id = source.getId();
    }

    /**
     * Android rebuilds instances through this creator, which calls the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ParcelableFunctionSource> CREATOR =
            new Parcelable.Creator<ParcelableFunctionSource>() {
                @Override
                public ParcelableFunctionSource createFromParcel(Parcel source) {
                    return new ParcelableFunctionSource(source);
                }

                @Override
                public ParcelableFunctionSource[] newArray(int size) {
                    return new ParcelableFunctionSource[size];
                }
            };

    protected ParcelableFunctionSource(Parcel in) {
        int tmpType = in.readInt();
        // An ordinal outside the current Type values throws ArrayIndexOutOfBoundsException; the
        // same holds for NavigationType below.
        this.type = Type.values()[tmpType];
        this.name = in.readString();
        this.index = in.readInt();
        // Availability is stored inverted: true is written as 0, so reading 0 gives true and 1
        // gives false.
        this.enabled = in.readInt() == 0;
        int tmpNavigationType = in.readInt();
        this.navigationType = NavigationType.values()[tmpNavigationType];
        this.title = in.readString();
        this.iconId = in.readString();
        this.id = in.readString();
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getFunctionName() {
        return this.name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public FunctionSource.IconIdInfo getIconIdInfo() {
        // A fresh IconIdInfo is derived from the stored key on each call, not cached.
        return FunctionSource.IconIdInfo.fromKey(iconId);
    }

    @Override
    public NavigationType getNavigationType() {
        return navigationType;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isAvailable() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type.ordinal());
        dest.writeString(this.name);
        dest.writeInt(this.index);
        dest.writeInt((enabled) ? 0 : 1);
        dest.writeInt(this.navigationType.ordinal());
        dest.writeString(this.title);
        dest.writeString(this.iconId);
        dest.writeString(this.id);
    }
}
