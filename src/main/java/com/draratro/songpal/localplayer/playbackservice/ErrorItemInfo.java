/*
 * Tracks the media ids that failed while playing a list, so the caller can tell when every item
 * has been skipped. The total starts at the first list's count. addListSize adds the counts of
 * later lists until a list with the same query as the first is seen, after which the total is
 * frozen. isAllItemsSkipped compares the number of distinct failed ids with that total.
 */
package com.draratro.songpal.localplayer.playbackservice;

import com.draratro.songpal.util.SpLog;

import java.util.HashSet;

/**
 * Class for item(track) error information.
 */
class ErrorItemInfo {
    private static final String TAG = "ErrorItemInfo";

    /**
     * A set, so a track that fails twice counts once. For example, with listSize 3, ids 5, 5 and 7
     * give a size of 2, which is less than 3, so not all items are skipped.
     */
    private HashSet<Long> mediaIds = new HashSet<Long>();

    private int listSize;
    private PlayItemQuery query;
    private Const.PlayState playState;
    private boolean queryFinished;

    ErrorItemInfo(PlayItemList messageList, Const.PlayState State) {
        SpLog.debug(TAG, "constructor listSize=" + messageList.getCount());
        query = messageList.getQuery();
        queryFinished = false;
        listSize = messageList.getCount();
        playState = State;
    }

    void addItem(long deleteId) {
        SpLog.debug(TAG, "addItem " + deleteId);
        mediaIds.add(deleteId);
    }

    void addListSize(PlayItemList list) {
        if (queryFinished) {
            return;
        }

        if (query.isSameQuery(list.getQuery())) {
            queryFinished = true;
            return;
        }

        SpLog.debug(TAG, "addListSize " + list.getCount());
        listSize += list.getCount();
    }

    Const.PlayState getPlayState() {
        return playState;
    }

    boolean isAllItemsSkipped() {
        SpLog.debug(TAG, "isSkipAllItems mediaIds=" + mediaIds.size() + " listSize=" + listSize);
        // Uses at least rather than equal, so an empty list (listSize 0) reports that all items
        // are skipped.
        return (mediaIds.size() >= listSize);
    }
}
