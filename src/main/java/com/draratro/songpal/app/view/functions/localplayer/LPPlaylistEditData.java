package com.draratro.songpal.app.view.functions.localplayer;

import androidx.collection.LongSparseArray;

import java.util.List;

/**
 * Holds pending track-ID lists keyed by playlist ID, plus one separate track list that is tied to
 * no playlist.
 */
public class LPPlaylistEditData {

    private LongSparseArray<List<Long>> tracksByPlaylistId = new LongSparseArray<>();
    private List<Long> tracks;

    /**
     * プレイリストにあるトラックをクリアする。
     *
     * @param playlistId 該当プレイリスト
     */
    public void clearPlaylist(long playlistId) {
        // A playlist that was never set has no list; returning early avoids calling clear on null.
        if (isPlaylistEmpty(playlistId)) {
            return;
        }
        // The stored list is emptied in place rather than removed, so the playlist ID stays
        // present with an empty list.
        this.tracksByPlaylistId.get(playlistId).clear();
    }

    /**
     * Playlist Track リストをクリアする
     */
    public void clearTracks() {
        this.tracks = null;
    }

    /**
     * プレイリストにあるトラックを取得する
     *
     * @param playlistId プレイリストID
     * @return 該当プレイリストが未設定の場合 null そうでない場合 プレイリストトラック
     */
    public List<Long> getPlaylistTracks(long playlistId) {
        return this.tracksByPlaylistId.get(playlistId);
    }

    /**
     * プレイリストのトラックを取得する
     *
     * @return 未設定の場合 null そうでない場合 トラック
     */
    public List<Long> getTracks() {
        return this.tracks;
    }

    /**
     * プレイリストが空かどうか
     *
     * @param playlistId 該当プレイリスト
     */
    public boolean isPlaylistEmpty(long playlistId) {
        // A missing entry and an empty list both count as empty.
        return this.tracksByPlaylistId.get(playlistId) == null
                || this.tracksByPlaylistId.get(playlistId).isEmpty();
    }

    /**
     * Tracks に中身があるかどうか
     *
     * @return tracksがnullまたはemptyの場合のみtrue
     */
    public boolean isTracksEmpty() {
        return this.tracks == null || this.tracks.isEmpty();
    }


    /**
     * プレイリストのTrackをセットする。
     *
     * @param playlistId  追加先のプレイリストID
     * @param pTrackIdArr プレイリストトラックIDリスト
     */
    public void setPlaylistTracks(long playlistId, List<Long> pTrackIdArr) {
        this.tracksByPlaylistId.put(playlistId, pTrackIdArr);
    }

    /**
     * Playlistリスト内容をセットする
     *
     * @param trackIdList トラックリスト
     */
    public void setTracks(List<Long> trackIdList) {
        this.tracks = trackIdList;
    }
}
