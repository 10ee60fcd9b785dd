/*
 * Holds a mutable, chainable description of a content-provider query: URI, projection, selection
 * with arguments, sort order and an optional limit. It can run the query itself, create a
 * CursorLoader, be cloned, or travel through a Parcel. Selections combine with AND and their
 * arguments are appended in order, and sort terms combine with commas. The limit is added to the
 * sort string at query time, because the resolver query takes no separate limit argument.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;

public class DbCursorBuilder implements Parcelable, Cloneable {

    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    /**
     * An Integer, so null means no limit. writeValue and readValue carry that null through a
     * Parcel.
     */
    private Integer limit;

    public DbCursorBuilder(Uri uri) {
        this.uri = uri;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side requires
     * the same change on the other.
     */
    private DbCursorBuilder(Parcel parcel) {
        uri = DeprecatedApiSupportUtil.readParcelable(parcel, Uri.class);
        projection = parcel.createStringArray();
        selection = parcel.readString();
        selectionArgs = parcel.createStringArray();
        sortOrder = parcel.readString();
        limit = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DbCursorBuilder addOrder(String column, QueryOrder order) {
        // The first call starts the string and later calls add a comma. For example, title then
        // year gives "title X, year Y", where X and Y are the keywords from QueryOrder.
        if (sortOrder != null) {
            sortOrder += ", ";
        } else {
            sortOrder = "";
        }

        sortOrder += column + " " + order.getSqlKeyword();

        return this;
    }

    public DbCursorBuilder addOrderWithNulls(String columnName, QueryOrder order, boolean isNullBottom) {
        // Sorting first on "column IS NULL" puts non-null rows (0) before null rows (1) when
        // ascending, and null rows first when descending. The other two combinations add no extra
        // term and leave null placement to the database's default.
        if (isNullBottom && order == QueryOrder.ASCEND) {
            addOrder(columnName + " IS NULL", QueryOrder.ASCEND);
        } else if (!isNullBottom && order == QueryOrder.DESCEND) {
            addOrder(columnName + " IS NULL", QueryOrder.DESCEND);
        }
        addOrder(columnName, order);

        return this;
    }

    @Override
    public DbCursorBuilder clone() {
        try {
            // super.clone copies field references. The two arrays are cloned so that changing an
            // array in the clone cannot affect this builder.
            DbCursorBuilder builder = (DbCursorBuilder) super.clone();
            if (projection != null) {
                builder.projection = projection.clone();
            }
            if (selectionArgs != null) {
                builder.selectionArgs = selectionArgs.clone();
            }
            return builder;
        } catch (CloneNotSupportedException e) {
            // This never happens because implements Cloneable
            return new DbCursorBuilder(uri);
        }
    }

    public Cursor query(Context context) {
        return context.getContentResolver().query(
                uri, projection, selection, selectionArgs, getSortOrderWithLimit());
    }

    public CursorLoader createCursorLoader(Context context) {
        return new CursorLoader(
                context, uri, projection, selection, selectionArgs, getSortOrderWithLimit());
    }

    /**
     * For example, "title ASC" with limit 10 gives "title ASC limit 10", a null or empty sort
     * order with limit 10 gives "limit 10", and with no limit the sort order is returned
     * unchanged, possibly null.
     */
    public String getSortOrderWithLimit() {
        String sortOrder = this.sortOrder;

        if (limit == null) {
            return sortOrder;
        }

        String limitQuery = "limit " + limit;

        if (TextUtils.isEmpty(sortOrder)) {
            return limitQuery;
        }

        return sortOrder + " " + limitQuery;
    }

    public Integer getLimit() {
        return limit;
    }

    public String[] getProjection() {
        return projection;
    }

    public String getSelection() {return selection;}

    public String[] getSelectionArgs() {return selectionArgs; }

    public String getSortOrder() {
        return sortOrder;
    }

    public Uri getUri() {
        return uri;
    }

    public DbCursorBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }
    /**
     * Copies the array, so later changes to the caller's array do not alter this builder.
     */
    public DbCursorBuilder setProjection(String[] projection) {
        if (projection != null) {
            this.projection = new String[projection.length];
            System.arraycopy(projection, 0, this.projection, 0, projection.length);
        } else {
            this.projection = null;
        }
        return this;
    }

    /**
     * Clears both fields before delegating, so arguments from earlier selections are dropped and
     * do not shift the placeholders.
     */
    public DbCursorBuilder replaceSelection(String selection, String[] selectionArgs) {
        this.selection = null;
        this.selectionArgs = null;
        return addSelection(selection, selectionArgs);
    }

    public DbCursorBuilder addSelection(String selection, String[] selectionArgs) {
        // For example, an existing "a=?" with ["1"] plus "b=?" with ["2"] gives "(a=?) AND (b=?)"
        // with ["1","2"], keeping each argument aligned with its placeholder.
        if (TextUtils.isEmpty(this.selection)) {
            this.selection = selection;
        } else {
            this.selection = "(" + this.selection + ") AND (" + selection + ")";
        }
        if (selectionArgs != null && selectionArgs.length > 0) {
            if (this.selectionArgs != null && this.selectionArgs.length != 0) {
                String[] newSelectionArgs = new String[this.selectionArgs.length + selectionArgs.length];
                System.arraycopy(this.selectionArgs, 0, newSelectionArgs, 0, this.selectionArgs.length);
                System.arraycopy(selectionArgs, 0, newSelectionArgs, this.selectionArgs.length, selectionArgs.length);
                this.selectionArgs = newSelectionArgs;
                return this;
            }
            // On this path the caller's array is kept by reference rather than copied.
            this.selectionArgs = selectionArgs;
        }
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order must match the read order in the Parcel constructor.
        parcel.writeParcelable(uri, flags);
        parcel.writeStringArray(projection);
        parcel.writeString(selection);
        parcel.writeStringArray(selectionArgs);
        parcel.writeString(sortOrder);
        parcel.writeValue(limit);
    }

    public static final Parcelable.Creator<DbCursorBuilder> CREATOR = new Parcelable.Creator<DbCursorBuilder>() {
        @Override
        public DbCursorBuilder createFromParcel(Parcel parcel) {
            return new DbCursorBuilder(parcel);
        }

        @Override
        public DbCursorBuilder[] newArray(int size) {
            return new DbCursorBuilder[size];
        }
    };

    public DbCursorBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Replaces the whole sort string, discarding any terms built up by addOrder.
     */
    public DbCursorBuilder setSortOrder(String column) {
        sortOrder = column;
        return this;
    }
}
