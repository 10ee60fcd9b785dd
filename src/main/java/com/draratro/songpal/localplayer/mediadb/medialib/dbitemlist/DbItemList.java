package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;
import com.draratro.songpal.localplayer.mediadb.medialib.QueryOrder;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;

/**
 * Base query description for one kind of media list. T is the subclass itself, so setters can
 * return it for chaining. The (T) casts are unchecked and hold only when a subclass passes its own
 * type as T.
 */
public abstract class DbItemList<T extends DbItemList<?>>
        implements Parcelable, Cloneable {

    /**
     * Holds only the caller's settings. Every query works on a clone of it, so filters, the URI
     * and the default order are never written back here.
     */
    private DbCursorBuilder cursorBuilder;
    protected boolean includeAll = true;
    private boolean useAlternateUri = false;
    private SearchKeyword searchKeyword;
    /**
     * Null means no artist type is appended to the URI. True or false picks one through
     * ArtistType.fromEffectiveFlag.
     */
    private Boolean artistType;

    protected DbItemList() {
        cursorBuilder = new DbCursorBuilder(null);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every later field, including subclass fields.
     */
    protected DbItemList(@NonNull Parcel in) {
        cursorBuilder = DeprecatedApiSupportUtil.readParcelable(in, DbCursorBuilder.class);
        searchKeyword = DeprecatedApiSupportUtil.readParcelable(in, SearchKeyword.class);
        includeAll = in.readByte() != 0;
        useAlternateUri = in.readByte() != 0;
        // readValue keeps null, so the unset artist type survives parceling.
        artistType = (Boolean)in.readValue(Boolean.class.getClassLoader());
    }

    public T setArtistType(boolean artistAlbumArtist) {
        artistType = artistAlbumArtist;
        return (T) this;
    }

    /**
     * Sets the limit of items to return.
     *
     * @param maxRows The maximum number of items to return.
     */
    public T setLimit(int maxRows) {
        cursorBuilder.setLimit(maxRows);
        return (T) this;
    }

    /**
     * Sets whether the content URI is passed through PlayerMediaStore.withDistinct.
     */
    public T setUseAlternateUri(boolean enabled) {
        useAlternateUri = enabled;
        return (T) this;
    }

    /**
     * Sets the column projection.
     */
    public T setProjection(String[] projection) {
        cursorBuilder.setProjection(projection);
        return (T) this;
    }

    public T setSearchKeyword(SearchKeyword keyword) {
        searchKeyword = keyword;
        return (T) this;
    }

    /**
     * Sets both parts of a SQL where clause.
     */
    public T setSelection(String selection, String[] selectionArgs) {
        cursorBuilder.replaceSelection(selection, selectionArgs);
        return (T) this;
    }

    /**
     * Sets the sort order clause.
     */
    public T setSortOrder(String sortOrder) {
        cursorBuilder.setSortOrder(sortOrder);
        return (T) this;
    }

    /**
     * Adds a selection with arguments to the list.
     */
    public T addSelection(String selection, String[] selectionArgs) {
        cursorBuilder.addSelection(selection, selectionArgs);
        return (T) this;
    }

    /**
     * Adds an ascending or descending sort order for a key to the list.
     */
    public T setOrderBy(String orderBySql, QueryOrder order) {
        cursorBuilder.addOrder(orderBySql, order);
        return (T) this;
    }

    @SuppressWarnings("unused")
    public T setOrderWithOptions(String orderBySql,
                                 QueryOrder order,
                                 boolean useLocaleKeys) {
        cursorBuilder.addOrderWithNulls(orderBySql, order, useLocaleKeys);
        return (T) this;
    }

    /**
     * The overrides in this package call super first, so the keyword selection is still added.
     */
    protected void applyFilters(Context context, DbCursorBuilder builder) {
        SearchKeyword keyword = searchKeyword;
        if (keyword != null) {
            builder.addSelection(keyword.toSql(), null);
        }
    }

    /**
     * Retrieves the uri for the builder of this list object.
     *
     * @param context The <a href="http://developer.android.com/reference/android/content/Context.html">Context</a>
     * @return The builder's URI.
     */
    protected abstract Uri getContentUri(Context context);

    /**
     * Builds a fresh builder for each query, so repeated calls never pile up selections. Distinct
     * wrapping happens before the artist type is appended. Filters run before the sort order
     * check, so a filter that sets an order suppresses the default one.
     */
    DbCursorBuilder buildCursorBuilder(Context context) {
        final DbCursorBuilder builder = cursorBuilder.clone();
        Uri uri = getContentUri(context);
        if (useAlternateUri) {
            uri = PlayerMediaStore.withDistinct(uri);
        }
        if (artistType != null) {
            // Set artist/album type specifier.
            uri = PlayerMediaStore.Audio.ArtistType.fromEffectiveFlag(artistType).appendToUri(uri);
        }
        builder.setUri(uri);
        applyFilters(context, builder);
        // isEmpty treats both null and "" as unset.
        if (TextUtils.isEmpty(builder.getSortOrder())) {
            // Apply the default sort order only if not specified
            applyDefaultOrder(builder);
        }
        return builder;
    }

    /**
     * Sets the default sort order for the type of the list.
     * This is applied only when an explicit sort order is not specified.
     *
     * @param builder The query builder.
     */
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
    }

    /**
     * The left part of the WHERE clause. For example: 'A=? and B=?'.
     *
     * @return The WHERE selection string.
     */
    public String getSelection() {
        return cursorBuilder.getSelection();
    }

    /**
     * The right part of the WHERE clause. For example: ['Foo', 'Bar']
     *
     * @return The WHERE arguments string.
     */
    public String[] getSelectionArgs() {
        return cursorBuilder.getSelectionArgs();
    }

    /**
     * The sort order clause. For example: 'B ASC, C DESC'.
     *
     * @return The sort order clause.
     */
    public String getSortOrder() {
        return cursorBuilder.getSortOrder();
    }

    public Integer getLimit() {
        return cursorBuilder.getLimit();
    }

    /**
     * An array of strings containing the column projection for the list.
     *
     * @return The column projection array of strings.
     */
    public String[] getProjection() {
        return cursorBuilder.getProjection();
    }

    public SearchKeyword getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Field order must match the Parcel constructor. Subclasses append their own fields after this
     * call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cursorBuilder, flags);
        dest.writeParcelable(searchKeyword, flags);
        dest.writeByte((byte) (includeAll ? 1 : 0));
        dest.writeByte((byte) (useAlternateUri ? 1 : 0));
        dest.writeValue(artistType);
    }

    /**
     * super.clone is shallow, so only the cursor builder is copied. Other fields, searchKeyword
     * included, point to the same objects as the original.
     */
    @Override
    public DbItemList<?> clone() {
        try {
            DbItemList<?> obj = (DbItemList<?>) super.clone();
            obj.cursorBuilder = cursorBuilder.clone();
            return obj;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Launches an item query to get a cursor to the list of items.
     *
     * @param context The <a href="http://developer.android.com/reference/android/content/Context.html">Context</a>
     * @return The Cursor object.
     */
    public Cursor query(Context context) {
        return buildCursorBuilder(context).query(context);
    }

    public DbCursorBuilder getCursorBuilder(Context context) {
        return buildCursorBuilder(context);
    }

    public CursorLoader createLoader(Context context) {
        return buildCursorBuilder(context).createCursorLoader(context);
    }

    @NonNull
    SectionIndexer getSectionIndexer(Context context, String untitledString) {
        // The cursor is closed in finally even if building throws. The indexer keeps only arrays,
        // so it stays usable after the close.
        Cursor sectionCursor = queryCursor(context);
        try {
            return buildSectionIndexer(sectionCursor, untitledString);
        } finally {
            if (sectionCursor != null) {
                sectionCursor.close();
            }
        }
    }

    private Cursor queryCursor(Context context) {
        DbCursorBuilder builder = buildCursorBuilder(context);
        // Reuses the fully built list URI, including distinct and artist type, as the base of the
        // sections URI. This keeps the sections in line with the list query.
        builder.setUri(PlayerMediaStore.Audio.ContentSections.getContentSectionsUri(builder.getUri()));
        return builder.query(context);
    }

    @NonNull
    private SectionIndexer emptySectionIndexer() {
        return createSectionIndexer(new String[0], new int[0]);
    }

    @NonNull
    private SectionIndexer buildSectionIndexer(Cursor cursor, String untitledString) {
        // A null cursor and an empty cursor both yield an indexer with no sections.
        if (cursor == null) {
            return emptySectionIndexer();
        }
        final int sectionCount = cursor.getCount();
        // When there's no sections, create an empty sectionIndexer.
        if (sectionCount == 0) {
            return emptySectionIndexer();
        }

        // Create sections data
        final String[] sections = new String[sectionCount];
        final int[] offsets = new int[sectionCount];
        offsets[0] = 0;
        final int sectionIndexColumnIndex = cursor.getColumnIndex("section_index");
        final int numItemsColumnIndex = cursor.getColumnIndex("num_items");
        // Each row is one section, and offsets holds a running total of num_items. Counts 3, 5, 2
        // give offsets 0, 3, 8; the last count is never needed.
        while (cursor.moveToNext()) {
            int pos = cursor.getPosition();
            String index = cursor.getString(sectionIndexColumnIndex);
            // A null or empty section label is shown as untitledString.
            if (TextUtils.isEmpty(index)) {
                index = untitledString;
            }
            sections[pos] = index;
            if (pos + 1 < sectionCount) {
                offsets[pos + 1] = offsets[pos] + cursor.getInt(numItemsColumnIndex);
            }
        }

        return createSectionIndexer(sections, offsets);
    }

    @NonNull
    private SectionIndexer createSectionIndexer(final String[] sections, final int[] offsets) {
        return new SectionIndexer() {
            @Override
            public Object[] getSections() {
                return sections;
            }

            @Override
            public int getPositionForSection(int sectionIndex) {
                // An index past the last section maps to position 0.
                return sectionIndex < offsets.length ? offsets[sectionIndex] : 0;
            }

            @Override
            public int getSectionForPosition(int position) {
                // Returns the first section whose next start lies beyond the position. With
                // offsets 0, 3, 8, position 5 gives 1, position 9 gives 2, and with no sections
                // the result is 0.
                for (int i = 0; i + 1 < offsets.length; i++) {
                    if (offsets[i + 1] > position) {
                        return i;
                    }
                }
                // Past the last section start: the last section
                return Math.max(offsets.length - 1, 0);
            }
        };
    }

}
