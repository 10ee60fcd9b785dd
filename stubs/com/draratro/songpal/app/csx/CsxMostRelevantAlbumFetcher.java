package com.draratro.songpal.app.csx;

import com.draratro.songpal.util.ThreadProvider;

/**
 * Stand-in for the client of the maker's album-cover lookup service, which cannot be had: it
 * knows no album, so every lookup answers on a background thread that nothing was found (a null
 * album, as the service does for an unknown title). The thumbnail then reports that no cover
 * image could be had.
 */
public final class CsxMostRelevantAlbumFetcher {

    public interface CsxFetchCallback {
        /**
         * artist and album are the names the lookup was made for; musicAlbum is null when none
         * was found.
         */
        void onFetched(String artist, String album, MusicAlbum musicAlbum);
    }

    private CsxMostRelevantAlbumFetcher() {
    }

    public static void fetch(final String title, final String artist, final String album,
                             final CsxFetchCallback callback) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                callback.onFetched(artist, album, null);
            }
        });
    }
}
