/*
 * Lists years from the player's media store and can be rebuilt from a Parcel. getContentUri picks
 * the years URI according to the inherited includeAll flag, and the default order puts the newest
 * year first when no other order is applied.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

/**
 * A List of years.
 * <p>
 */
public class YearList extends DbItemList<YearList> {
    public YearList() {
    }

    @Override
    protected Uri getContentUri(Context context) {
        return PlayerMediaStore.Audio.Years.getUri(includeAll);
    }

    @Override
    protected void applyDefaultOrder(DbCursorBuilder builder) {
        // Builds the sort text "year DESC", so larger year values come first.
        builder.setSortOrder("year" + " DESC");
    }

    // Parcelable interfaces
    private YearList(Parcel in) {
        // All saved state is read by the DbItemList Parcel constructor; YearList adds no fields of
        // its own.
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets a Parcel rebuild a YearList through the private Parcel constructor.
     */
    public static final Parcelable.Creator<YearList> CREATOR
            = new Parcelable.Creator<YearList>() {
        public YearList createFromParcel(Parcel in) {
            return new YearList(in);
        }

        public YearList[] newArray(int size) {
            return new YearList[size];
        }
    };

}
