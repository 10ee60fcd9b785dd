/*
 * Searches artists for a set of keywords, matched against normalized_artist only, and caps the
 * result at 24 rows. With a keyword set, rows are ordered by the keyword's CASE expression, then
 * by artist_item_type, then by artist_kana_order. Without a keyword, it defers to the parent's
 * default order. The keyword must be set before a query builds the cursor.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;

import java.util.Set;

public class KeywordArtistList extends ArtistList {

    private SearchKeyword createArtistKeyword(Set<String> keywords) {
        return SearchKeywordFactory.build(
                new String[]{
                        "normalized_artist"
                },
                keywords);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        if (getSearchKeyword() != null) {
            // artist_item_type sits between the keyword rank and the name, so rows with an equal
            // rank are grouped by type before being sorted by name.
            builder.setSortOrder(getSearchKeyword().toCaseSql()
                    + ",artist_item_type"
                    + ",artist_kana_order");
        } else {
            super.applyDefaultOrder(builder);
        }
    }

    public KeywordArtistList filterByKeywords(Set<String> keywords) {
        // Passing null clears an earlier keyword, which drops both the filter and the
        // keyword-based ordering.
        if (keywords != null) {
            setSearchKeyword(createArtistKeyword(keywords));
        } else {
            setSearchKeyword(null);
        }
        return this;
    }

    @Override
    protected void applyFilters(Context context, DbCursorBuilder builder) {
        super.applyFilters(context, builder);
        // Applied after the base filters on each built cursor, so it replaces any limit the caller
        // set: setLimit(10) still gives up to 24 rows.
        builder.setLimit(24);
    }

}
