/*
 * Picks the favorite operator for a FavoriteType; each call builds a new operator over the
 * helper's writable database, with its own backup DAO created from the context.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;

/**
 * Factory for creating {@link IFavoriteOperator} instance
 */
final class FavoriteOperatorFactory {
    enum FavoriteType {
        ALBUM,
        PLAYLIST,
    }

    static IFavoriteOperator create(FavoriteType type, Context context,
                                    PlayerMediaDbHelper database) {
        switch (type) {
        case PLAYLIST:
            return new FavoritePlaylistOperator(context, database.getWritableDatabase());
        case ALBUM:
            return new FavoriteAlbumOperator(context, database.getWritableDatabase());
        }

        // Not reached for the two current constants; a null type fails earlier in the switch with
        // a NullPointerException.
        throw new IllegalArgumentException("Illegal favorite type");
    }
}
