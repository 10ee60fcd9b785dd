/*
 * Searches tracks for a set of keywords, matched against the normalized title and artist columns,
 * and caps the result at 100 rows. With a keyword set, the default order ranks rows by the
 * keyword's CASE expression, then by title_kana_order, then by _id. Without a keyword, the
 * parent's default order applies. filterByKeywords must be called before a query.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;

import java.util.Set;

public class KeywordTrackList extends AllTrackList {

    private SearchKeyword createTrackKeyword(Set<String> keywords) {
        return SearchKeywordFactory.build(
                new String[]{
                        "normalized_title",
                        "normalized_artist"
                },
                keywords);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        if (getSearchKeyword() != null) {
            // _id comes last, so two tracks with the same rank and title still come back in a
            // fixed order.
            builder.setSortOrder(getSearchKeyword().toCaseSql()
                    + ",title_kana_order"
                    + ", _id");
        } else {
            super.applyDefaultOrder(builder);
        }
    }

    @Override
    protected void applyFilters(Context context, DbCursorBuilder builder) {
        super.applyFilters(context, builder);
        // Set after super.applyFilters on the cloned builder, so it overrides a caller's limit:
        // setLimit(500) still returns at most 100 tracks.
        builder.setLimit(100);
    }

    public KeywordTrackList filterByKeywords(Set<String> keywords) {
        // Null clears the keyword, so the next query has no search clause and uses the parent's
        // default order.
        if (keywords != null) {
            setSearchKeyword(createTrackKeyword(keywords));
        } else {
            setSearchKeyword(null);
        }
        return this;
    }

}
