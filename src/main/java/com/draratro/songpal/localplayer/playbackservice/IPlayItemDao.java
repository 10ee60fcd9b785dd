/*
 * Looks up play items for the service in three ways. It finds single items by id or by
 * PlayItemQuery, returns query info or a TrackList for a query, and maps a position to an id
 * through getIdAt.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;

interface IPlayItemDao {
    PlayItemInfo getPlayItemById(long id);

    PlayItemQueryInfo getQueryInfo(PlayItemQuery query);

    PlayItemInfo getPlayItemByQuery(PlayItemQuery playItemQuery, boolean startsFromBeginningOfAlbum);

    TrackList getTrackList(PlayItemQuery query);

    PlayItemInfo findPlayItemByQuery(PlayItemQuery playItemQuery, boolean shuffleMode);

    PlayItemQueryInfo fetchQueryInfo(PlayItemQuery query);

    int getIdAt(int idByPos);
}
