package com.draratro.songpal.localplayer.mediadb.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PlayerMediaStore$Audio$Favorites$Members implements BaseColumns {
    /**
     * Adds mount_state=1 only when mountState is true; otherwise returns the bare favorites
     * members URI.
     */
    public static Uri getUri(boolean mountState) {
        return PlayerMediaStore.Audio.withMountState(Uri.parse(PlayerMediaStore.BASE_PATH
                       + "audio/favorites/members"), mountState);
    }
}
