/*
 * Pairs an int index with a PlayItemQuery in two mutable, package-level fields.
 */
package com.draratro.songpal.localplayer.playbackservice;

class PlayItemQueryInfo {
    int index;
    PlayItemQuery query;

    PlayItemQueryInfo(int index, PlayItemQuery query) {
        this.index = index;
        this.query = query;
    }
}
