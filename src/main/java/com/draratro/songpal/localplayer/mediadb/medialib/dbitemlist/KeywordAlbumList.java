/*
 * Searches albums for a set of keywords, matched against the normalized album and artist columns,
 * and caps the result at 24 rows. With a keyword set, the default order ranks rows by the
 * keyword's CASE expression and then by album_kana_order. Without a keyword, it uses the parent's
 * default order. filterByKeywords has to run before a query so that buildCursorBuilder sees the
 * keyword.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.content.Context;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.DbCursorBuilder;

import java.util.Set;

public class KeywordAlbumList extends AlbumList {

    private SearchKeyword createAlbumKeyword(Set<String> keywords) {
        // The same keyword set is tested against both columns, so a hit in either the album or the
        // artist name can match.
        return SearchKeywordFactory.build(
                new String[]{
                        "normalized_album",
                        "normalized_artist"
                },
                keywords);
    }

    @Override
    protected void applyDefaultOrder(@NonNull DbCursorBuilder builder) {
        if (getSearchKeyword() != null) {
            // The CASE expression leads the order, and album_kana_order only breaks ties among
            // rows that rank the same.
            builder.setSortOrder(getSearchKeyword().toCaseSql()
                    + ",album_kana_order");
        } else {
            super.applyDefaultOrder(builder);
        }
    }

    public KeywordAlbumList filterByKeywords(Set<String> keywords) {
        // Null clears any earlier keyword, which removes the search filter and restores the
        // parent's default order.
        if (keywords != null) {
            setSearchKeyword(createAlbumKeyword(keywords));
        } else {
            setSearchKeyword(null);
        }
        return this;
    }

    @Override
    protected void applyFilters(Context context, DbCursorBuilder builder) {
        super.applyFilters(context, builder);
        // Runs on the cloned builder after the caller's settings, so setLimit(50) on this list
        // still yields at most 24 rows.
        builder.setLimit(24);
    }

}
