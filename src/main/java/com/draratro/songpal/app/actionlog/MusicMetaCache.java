/*
 * Takes a snapshot of the title, artist, album and function source from a PlayerModel when
 * constructed, so that two snapshots can be compared to tell whether the playing music changed.
 * Comparison treats null fields as equal only to null.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import java.util.Objects;

class MusicMetaCache {
    String title;
    String artist;
    String album;
    FunctionSource source;

    /**
     * playerModel must be non-null, because all four getters are called on it.
     */
    MusicMetaCache(PlayerModel playerModel) {
        this.title = playerModel.getTitle();
        this.artist = playerModel.getArtistName();
        this.album = playerModel.getAlbumName();
        this.source = playerModel.getFunctionSource();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ( ! (obj instanceof MusicMetaCache)) {
            return false;
        }

        MusicMetaCache other = (MusicMetaCache) obj;
        // Sources are compared through FunctionSourceUtil.isSameSource instead of equals, so that
        // helper decides what counts as the same source.
        return Objects.equals(this.title, other.title) &&
                Objects.equals(this.artist, other.artist) &&
                Objects.equals(this.album, other.album) &&
                FunctionSourceUtil.isSameSource(this.source, other.source);
    }
}
