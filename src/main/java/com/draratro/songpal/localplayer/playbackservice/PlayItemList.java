/*
 * Keeps the local player's play queue as an open cursor with a current index, and caches item info
 * for the current, previous and next positions through the item DAO. An open call (openNewQuery,
 * openForResume, openNextList, openPreviousList) sets query and cursor, and navigation relies on
 * both being set by one of them. moveToNext and moveToPrevious then shift index, and at either end
 * they wrap in the same cursor, rebuild the shuffle order, or switch to a neighbouring query when
 * canWrapAround holds. Queue DAO callbacks and the cursor's ContentObserver are reposted to the
 * main thread, where they clear cached info or notify IListener. Most methods that touch the
 * cursor synchronize on the instance.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.playbackservice.Const.PlayItemListOrder;
import com.draratro.songpal.localplayer.playbackservice.Const.PlaybackRange;
import com.draratro.songpal.localplayer.playbackservice.Const.RepeatMode;
import com.draratro.songpal.localplayer.playbackservice.Const.ShuffleMode;
import com.draratro.songpal.util.SpLog;

/**
 * プレイリストを管理するクラス。
 */
class PlayItemList {

    /**
     * Used to build both DAOs and to save the opened query for resume.
     */
    private final Context context;

    /**
     * 再生キューのカーソル。
     */
    private Cursor cursor;
    /**
     * Nothing here assigns it, so getItemDao builds a DAO from the current query's input on each
     * call while it stays null.
     */
    private IPlayItemDao itemDao = null;
    /**
     * Created once in the constructor; every cursor this class reads comes from it.
     */
    private IPlayQueueDao playQueueDao;

    private RepeatMode repeatMode = ResumeInfo.defaultRepeatMode;

    private ShuffleMode shuffleMode = ResumeInfo.defaultShuffleMode;
    /**
     * 再生範囲指定を示す値。
     */
    private PlaybackRange playbackRange = ResumeInfo.defaultPlaybackRange;

    /**
     * 現在の再生位置。
     */
    private int index = -1;

    /**
     * 表示用の次トラック。
     */
    private PlayItemInfo displayNextInfo;
    /**
     * 表示用の前トラック。
     */
    private PlayItemInfo displayPreviousInfo;
    /**
     * Lazily loaded neighbour at the list end: the first item of this or the next list. Null means
     * not loaded yet, and resetNextInfo clears it.
     */
    private PlayItemInfo nextInfo;
    /**
     * Info at index, rebuilt by refreshCurrentInfo; the shared empty item when there is no valid
     * position.
     */
    private PlayItemInfo currentInfo;
    /**
     * Lazily loaded neighbour at the list start: the last item of this list or of the previous
     * one. Null means not loaded yet.
     */
    private PlayItemInfo previousInfo;
    /**
     * 使い回す空のアイテム情報。
     */
    private PlayItemInfo emptyInfo;

    /**
     * The open query; it also picks which item DAO getItemDao builds.
     */
    private PlayItemQuery query;

    private IListener listener = null;

    /**
     * 変更通知をメインスレッドで処理するためのハンドラ。
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 変更通知を抑止するフラグ
     */
    private boolean suppressNotifyChange = false;

    /**
     * While false, reopenShuffleAt returns at once and the shuffle-only branches in loadFirstInfo,
     * loadLastInfo, getInfoForOrder and peekInfoForOrder are never taken.
     */
    static boolean shuffleSupported = false;

    /**
     * 前/次プリ取得を行うかのフラグ
     */
    static boolean prefetchEnabled = 1 == PlayItemListOrder.DISPLAY_NOLOOP.getValue();

    /**
     * 再生キューの変更通知を受け取るリスナーを登録します。
     */
    private synchronized void registerQueueListener() {
        // The DAO may call back on any thread, so every callback except onQueueChanged only posts
        // work to mainHandler.
        playQueueDao.setListener(new IPlayQueueDao.IListener() {
            @Override
            public void onMediaUpdated() {
                SpLog.debug("PlayItemList", "onChangeNextListFirstInfo");
                // Reached when the DAO's first media id changes; that id is set by
                // loadNextShuffleInfo, so only the next-side cache is cleared.
                mainHandler.post(this::nextListChanged);
            }

            @Override
            public void onMediaChanged() {
                // Edits reported while notifications are suppressed are dropped, not queued.
                if (suppressNotifyChange) {
                    SpLog.debug("PlayItemList", "onEditedChange mSuppressNotifyChange");
                    return;
                }
                mainHandler.post(this::queueEdited);
            }

            @Override
            public void onQueueChanged() {
                // Suppression stays on until openQuery or openForResume clears it, and it also
                // mutes cursorObserver.
                suppressNotifyChange = true;
            }

            @Override
            public void onSecondMediaUpdated() {
                // Pairs with setSecondMediaId in loadPreviousInfo, so only the previous-side cache
                // is cleared.
                SpLog.debug("PlayItemList", "onChangePreviousListLastInfo");
                mainHandler.post(this::previousListChanged);
            }

            // Cached neighbours are dropped before onEdited fires, so the listener reads fresh
            // values.
            private void queueEdited() {
                PlayItemList.this.onQueueEdited();
                if (listener != null) {
                    listener.onEdited();
                }
            }

            private void nextListChanged() {
                PlayItemList.this.onNextListChanged();
            }

            private void previousListChanged() {
                PlayItemList.this.onPreviousListChanged();
            }
        });
    }

    /**
     * Built with a null handler, so onChange arrives on whichever thread delivers it and is
     * reposted to the main thread. It is registered on each new cursor and removed in closeCursor.
     */
    private final ContentObserver cursorObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (suppressNotifyChange) {
                SpLog.debug("PlayItemList", "onChange mSuppressNotifyChange");
                return;
            }
            mainHandler.post(this::onCursorChanged);
        }

        private void onCursorChanged() {
            if (listener != null) {
                listener.onNextListFirstInfoChanged();
            }
        }
    };

    /**
     * インスタンスを生成します。
     */
    PlayItemList(Context context) {
        // Both display fields start as the one shared empty item, so peek and get never return
        // null before a list is opened.
        displayNextInfo = getEmptyInfo();
        displayPreviousInfo = getEmptyInfo();
        this.context = context;
        // The DAO must exist before registerQueueListener attaches its listener to it.
        playQueueDao = new LocalPlayQueueDao(context);
        registerQueueListener();
    }

    /**
     * Reads whatever row the cursor is on, so callers position it first. A found item gets its
     * mediaId replaced by the queue row _id, the key that findIndexById and update search by. An
     * unknown media id yields the empty item.
     */
    private synchronized PlayItemInfo readCurrentInfo() {
        @SuppressLint("Range")
        long mediaId = cursor.getLong(cursor.getColumnIndex("media_id"));

        PlayItemInfo info = getItemDao().getPlayItemById(mediaId);
        if (info == null) {
            info = getEmptyInfo();
        } else {
            @SuppressLint("Range")
            long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            info.mediaId = rowId;
        }
        return info;
    }

    /**
     * Loaded at most once until resetPreviousInfo. Its sourceId is stored as the DAO's second
     * media id, and a later change to that id comes back through onSecondMediaUpdated.
     */
    private PlayItemInfo loadPreviousInfo() {
        if (previousInfo == null) {
            previousInfo = getItemDao().findPlayItemByQuery(
                    query, shuffleMode == ShuffleMode.ON);
            if (previousInfo == null) {
                previousInfo = getEmptyInfo();
            }
            playQueueDao.setSecondMediaId(previousInfo.sourceId);
        }
        return previousInfo;
    }

    /**
     * リストの端で前後のリストへ移動するならtrue
     */
    private synchronized boolean canWrapAround() {
        // True only when the range is ALL, the query is listable and the DAO reports no valid
        // queue; only then do the list ends switch to another query.
        return playbackRange == PlaybackRange.ALL &&
                query.isListable() && !playQueueDao.isQueueValid();
    }

    /**
     * 指定されたカーソル位置に移動します。
     *
     * @param position 指定カーソル位置
     * @return 指定されたカーソル位置に移動できたか否か
     */
    private synchronized boolean moveCursorToPosition(int position) {
        // With no cursor getCount is 0, so the bounds check fails before cursor is dereferenced.
        // An out-of-range position returns false and leaves the cursor where it was.
        return position >= 0 && position < getCount() && cursor.moveToPosition(position);
    }

    private void notifyListChanged(boolean hasTrackChanged) {
        if (listener != null) {
            listener.onListChanged(hasTrackChanged);
        }
    }

    private void notifyListOpened() {
        if (listener != null) {
            listener.onListOpened();
        }
    }

    /**
     * 指定クエリでプレイリストを開きます。
     *
     * @param newQuery          新しく開くクエリ
     * @param currentItemNewPos 開いた後に現在位置とするアイテム
     * @param nextItemNewPos    開いた後に次とするアイテム
     */
    private synchronized boolean openQuery(PlayItemQuery newQuery, PlayItemInfo currentItemNewPos,
                                           PlayItemInfo nextItemNewPos) {
        // A new open lifts suppression so queue edits are reported again.
        suppressNotifyChange = false;
        closeCursor();

        // Play queue opens reuse the existing queue cursor instead of building one from a track
        // list.
        if (newQuery.getType() == PlayItemQuery.Type.PLAYQUEUE_TRACKS) {
            // When a cue sheet is open and the new queue does not clear first, the result keeps
            // the cue sheet type and id.
            if (query != null &&
                    query.getType() == PlayItemQuery.Type.CUE_SHEET_TRACKS &&
                    !newQuery.isClearAndAdd()) {
                query = new PlayItemQuery.Builder()
                        .copyFrom(newQuery)
                        .setType(PlayItemQuery.Type.CUE_SHEET_TRACKS)
                        .setCueSheetId(query.getCueSheetId())
                        .build();
            } else {
                query = newQuery;
            }

            // Runs after closeCursor, so with prefetch on both display neighbours become empty
            // until refreshCurrentInfo below fills them.
            resetAllInfo();
            cursor = playQueueDao.get();

            if (cursor == null) {
                SpLog.debug("PlayItemList", "open could not open play queue");
                return false;
            }
            cursor.registerContentObserver(cursorObserver);

            if (cursor.getCount() <= 0) {
                SpLog.debug("PlayItemList", "open count is " + cursor.getCount());
                index = -1;
            } else {
                // The item id is matched against queue row ids; a miss leaves index at -1, and
                // refreshCurrentInfo then gives the empty item.
                if (newQuery.getItemId() != -1L) {
                    index = findIndexById(newQuery.getItemId());
                } else {
                    index = 0;
                }
            }
            refreshCurrentInfo();

            // Only a clear-and-add open reports a list change; other play queue opens return
            // without notifying.
            if (newQuery.isClearAndAdd()) {
                notifyListChanged(true);
            }
            return true;
        }

        query = newQuery;
        // A null track list leaves no current item and fails the open.
        TrackList dbList = getItemDao().getTrackList(query);
        if (dbList == null) {
            setIndex(-1);
            return false;
        }
        // The queue DAO receives the wanted current and next media ids when it builds the new
        // queue; -1 means none.
        long currentMediaId =
                (currentItemNewPos != null ? currentItemNewPos.mediaId : newQuery.getItemId());
        long nextMediaId =
                (nextItemNewPos != null ? nextItemNewPos.mediaId : -1L);

        resetAllInfo();
        cursor = playQueueDao.queryPlayQueue(dbList, shuffleMode == ShuffleMode.ON,
                currentMediaId, nextMediaId);

        if (cursor == null) {
            SpLog.debug("PlayItemList", "open  could not create cursor");
            setIndex(-1);
            return false;
        }
        cursor.registerContentObserver(cursorObserver);

        if (cursor.getCount() <= 0) {
            SpLog.debug("PlayItemList", "open count is " + cursor.getCount());
        } else {
            int findIdx = -1;
            // 指定IDがあればそのIDを探す
            if (newQuery.getItemId() != -1L) {
                findIdx = playQueueDao.getCount();
            }
            // With shuffle on the position is always 0, whatever the item id.
            if (shuffleMode == ShuffleMode.ON) {
                index = 0;
            } else {
                index = findIdx == -1 ? 0 : findIdx;
            }
        }
        refreshCurrentInfo();

        // Both listeners fire on every successful track-list open, opened first.
        notifyListOpened();
        notifyListChanged(false);
        return true;
    }

    /**
     * シャッフルされたリストを作り直しますが、指定された値と一致した場合再度実行します。
     *
     * @param prevExpectedMediaId 作り直し前の現在トラックのID
     * @param targetIndex         再生場所
     */
    private synchronized void reopenShuffleAt(long prevExpectedMediaId, int targetIndex,
                                              PlayItemInfo currentItemNewPos,
                                              PlayItemInfo nextItemNewPos) {
        // Does nothing unless shuffle is both supported and on.
        if (!shuffleSupported) {
            return;
        }
        if (shuffleMode != ShuffleMode.ON) {
            return;
        }
        long currentMediaId = (currentItemNewPos != null ? currentItemNewPos.mediaId :
                -1L);
        long nextMediaId = (nextItemNewPos != null ? nextItemNewPos.mediaId :
                -1L);

        resetAllInfo();

        // Rebuilds the order up to 10 times and stops once the item at the target position differs
        // from prevExpectedMediaId. For example, if track 42 just ended and a rebuild again puts
        // 42 at index 0, the loop retries; after 10 hits the last order is kept.
        // refreshCurrentInfo reads at the index field, so callers set index to targetIndex first.
        for (int i = 0; i < 10; i++) {
            closeCursor();
            cursor = playQueueDao.moveQueue(currentMediaId, nextMediaId);
            if (cursor == null) {
                // A failed rebuild returns with cursor null, so later reads see an empty list.
                return;
            }
            cursor.registerContentObserver(cursorObserver);
            cursor.moveToPosition(targetIndex);
            refreshCurrentInfo();

            if (currentInfo.mediaId != prevExpectedMediaId) {
                break;
            }
        }
    }

    /**
     * Reads the media_id column, the library item id, as opposed to the queue row _id read by
     * getRowId.
     */
    private static long getMediaId(Cursor cursor) {
        @SuppressLint("Range")
        long mediaId = cursor.getLong(cursor.getColumnIndex("media_id"));
        return mediaId;
    }

    private void onNextListChanged() {
        resetNextInfo();
    }

    private void onQueueEdited() {
        resetAllInfo();
    }

    private void onPreviousListChanged() {
        resetPreviousInfo();
    }

    /**
     * Moves the shared cursor off index; anything reading it afterwards must reposition it. For
     * example, with 5 rows and index 4, nextIndex is 5, so the neighbour is the first item of the
     * next list when wrapping applies, otherwise the first item of this list.
     */
    private synchronized void refreshNextInfo() {
        if (getCount() == 0) {
            displayNextInfo = getEmptyInfo();
            return;
        }
        int nextIndex = this.index + 1;
        if (nextIndex >= getCount()) {
            if (canWrapAround()) {
                displayNextInfo = loadNextShuffleInfo();
            } else {
                displayNextInfo = loadFirstInfo();
            }
        } else {
            if (!moveCursorToPosition(nextIndex)) {
                displayNextInfo = getEmptyInfo();
            } else {
                displayNextInfo = readCurrentInfo();
            }
        }
    }

    /**
     * Mirror of refreshNextInfo: at index 0 the neighbour is the last item of the previous list or
     * of this one.
     */
    private synchronized void refreshPreviousInfo() {
        if (getCount() == 0) {
            displayPreviousInfo = getEmptyInfo();
            return;
        }
        int previousIndex = this.index - 1;
        if (previousIndex < 0) {
            if (canWrapAround()) {
                displayPreviousInfo = loadPreviousInfo();
            } else {
                displayPreviousInfo = loadLastInfo();
            }
        } else {
            if (!moveCursorToPosition(previousIndex)) {
                displayPreviousInfo = getEmptyInfo();
            } else {
                displayPreviousInfo = readCurrentInfo();
            }
        }
    }

    /**
     * Always returns the same object, so a change to it shows in every empty result.
     */
    PlayItemInfo getEmptyInfo() {
        if (emptyInfo == null) {
            emptyInfo = new PlayItemInfo();
        }
        return emptyInfo;
    }

    /**
     * Linear scan comparing queue row _id, not media_id, returning the position of the first
     * match. Returns -1 when there is no cursor, no rows, no match or stale data, and leaves the
     * cursor on the match or past the end.
     */
    private synchronized int findIndexById(long mediaId) {
        if (cursor == null) {
            return -1;
        }
        try {
            if (!cursor.moveToFirst()) {
                return -1;
            }
            int i = 0;
            do {
                @SuppressLint("Range")
                long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                if (rowId == mediaId) {
                    return i;
                }
                i++;
            } while (cursor.moveToNext());
        } catch (StaleDataException e) {
            return -1;
        }
        return -1;
    }

    /**
     * Cached until resetNextInfo. It dereferences cursor without a check, so callers confirm rows
     * exist first; with shuffle on and supported over more than one row, the position comes from
     * the item DAO's getIdAt instead of the first row.
     */
    private synchronized PlayItemInfo loadFirstInfo() {
        if (nextInfo == null) {
            if (shuffleMode == ShuffleMode.ON && shuffleSupported) {
                if (cursor.getCount() > 1) {
                    cursor.moveToPosition(getItemDao().getIdAt(cursor.getCount() - 1));
                } else {
                    cursor.moveToFirst();
                }
            } else {
                cursor.moveToFirst();
            }
            nextInfo = getItemDao().getPlayItemById(getMediaId(cursor));
            if (nextInfo == null) {
                nextInfo = getEmptyInfo();
            } else {
                nextInfo.mediaId = getRowId(cursor);
            }
        }
        return nextInfo;
    }

    /**
     * Same pattern as loadFirstInfo for the last row, cached in previousInfo.
     */
    private synchronized PlayItemInfo loadLastInfo() {
        if (previousInfo == null) {
            if (shuffleMode == ShuffleMode.ON && shuffleSupported) {
                if (cursor.getCount() > 1) {
                    cursor.moveToPosition(getItemDao().getIdAt(cursor.getCount() - 1) + 1);
                } else {
                    cursor.moveToLast();
                }
            } else {
                cursor.moveToLast();
            }
            previousInfo = getItemDao().getPlayItemById(getMediaId(cursor));
            if (previousInfo == null) {
                previousInfo = getEmptyInfo();
            } else {
                previousInfo.mediaId = getRowId(cursor);
            }
        }
        return previousInfo;
    }

    private static long getRowId(Cursor cursor) {
        @SuppressLint("Range")
        long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        return rowId;
    }

    /**
     * Cached until resetNextInfo. Its sourceId is recorded as the DAO's first media id, which ties
     * it to onMediaUpdated.
     */
    private PlayItemInfo loadNextShuffleInfo() {
        if (nextInfo == null) {
            nextInfo = getItemDao().getPlayItemByQuery(
                    query, shuffleMode == ShuffleMode.ON);
            if (nextInfo == null) {
                nextInfo = getEmptyInfo();
            }
            playQueueDao.setFirstMediaId(nextInfo.sourceId);
        }
        return nextInfo;
    }

    private IPlayItemDao getItemDao() {
        if (itemDao != null) {
            return itemDao;
        }
        return Factory.createPlayItemDao(context, query.getInput());
    }

    int getIndex() {
        return index;
    }

    PlayItemQuery getQuery() {
        return query;
    }

    /**
     * Returns the item before index for the given order, re-reading the cursor except for
     * DISPLAY_NOLOOP, which gives the prefetched value. Under PLAYBACK, repeat ONE returns the
     * current item. At the start under repeat ALL it gives the empty item when wrapping or shuffle
     * applies, otherwise the last row; under other repeat modes -1 fails the move and yields
     * empty. Other orders always wrap, e.g. 3 rows at index 0 gives row 2.
     */
    synchronized PlayItemInfo getInfoForOrder(PlayItemListOrder order) {
        if (order == PlayItemListOrder.DISPLAY_NOLOOP) {
            return displayPreviousInfo;
        }
        if (getCount() == 0) {
            return getEmptyInfo();
        }
        int prevIndex;
        if (order == PlayItemListOrder.PLAYBACK) {
            if (getRepeatMode() == RepeatMode.ONE) {
                prevIndex = this.index;
            } else {
                prevIndex = this.index - 1;
                if (getRepeatMode() == RepeatMode.ALL && prevIndex < 0) {
                    if (canWrapAround()) {
                        return getEmptyInfo();
                    }
                    if (getShuffleMode() == ShuffleMode.ON && shuffleSupported) {
                        return getEmptyInfo();
                    } else {
                        prevIndex = getCount() - 1;
                    }
                }
            }
        } else {
            prevIndex = this.index - 1;
            if (prevIndex < 0) {
                prevIndex = getCount() - 1;
            }
        }
        if (!moveCursorToPosition(prevIndex)) {
            return getEmptyInfo();
        }
        return readCurrentInfo();
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    synchronized ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Zero when no cursor is open, which makes most reads return the empty item.
     */
    synchronized int getCount() {
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    /**
     * Returns false when playback should stop. Repeat ONE keeps the position except on PREV_NEXT.
     * Past the end, PARTY_QUEUE stays on the last row, neighbouring lists go through openNextList,
     * and otherwise it returns to 0 with a reshuffle. For example, with 3 rows, index 2, repeat
     * NONE and action NONE, index becomes 0 and false is returned.
     */
    boolean moveToNext(final UserAction action) {
        boolean skipped = true;
        if (getRepeatMode() == RepeatMode.ONE && action != UserAction.PREV_NEXT) {
            return true;
        } else {
            ++index;
        }
        if (index >= getCount()) {
            if (getRepeatMode() == RepeatMode.PARTY_QUEUE) {
                index = getCount() - 1;
            } else if (canWrapAround()) {
                skipped = openNextList(action);
                if (!skipped) {
                    // 次のリストへ移れなかったため先頭に戻す
                    index = 0;
                }
            } else {
                index = 0;
                long currentMediaId;
                synchronized (this) {
                    // currentInfo still holds the track being left, because refreshCurrentInfo
                    // runs only after this branch.
                    currentMediaId = currentInfo.mediaId;
                }
                // The prefetched first item is passed as the wanted current item of the rebuilt
                // order.
                reopenShuffleAt(currentMediaId, index, nextInfo, null);
                if (action == UserAction.NONE && getRepeatMode() == RepeatMode.NONE) {
                    skipped = false;
                }
            }
        }
        refreshCurrentInfo();
        return skipped;
    }

    /**
     * A failed move resets index to -1, while stale data only empties the current item and keeps
     * index. Neighbours are refreshed last because they move the cursor.
     */
    private synchronized void refreshCurrentInfo() {
        if (index == -1 || cursor == null) {
            currentInfo = getEmptyInfo();
            return;
        }
        try {
            if (!moveCursorToPosition(getIndex())) {
                SpLog.debug("PlayItemList","cachePlayItemInfo failed to move");
                index = -1;
                currentInfo = getEmptyInfo();
                return;
            }
            currentInfo = readCurrentInfo();

        } catch (StaleDataException e) {
            currentInfo = getEmptyInfo();
        }
        if (prefetchEnabled) {
            refreshNextInfo();
            refreshPreviousInfo();
        }
    }

    /**
     * Replaces the list with the query the item DAO gives after the current one. It returns false
     * when there is none or it cannot be opened; on success it saves the query for resume, moves
     * to index 0 and fires onListSwitched.
     */
    boolean openNextList(UserAction action) {
        boolean isAutoplayContinuous = false;
        final PlayItemQuery newQuery;

        final PlayItemQueryInfo queryInfo = getItemDao().getQueryInfo(query);

        if (queryInfo != null) {
            // isAutoplayContinuous is true when queryInfo.index is 2.
            isAutoplayContinuous = queryInfo.index == 2;
            newQuery = queryInfo.query;
        } else {
            newQuery = null;
        }

        if (newQuery == null) {
            SpLog.debug("PlayItemList","nextList: newQuery == null");
            return false;
        }

        // The prefetched first item is passed so the new queue opens on the item already shown as
        // next.
        if (!openQuery(newQuery, nextInfo, null)) {
            return false;
        }
        ResumeInfo.savePlayItemQuery(context, query);
        setIndex(0);
        if (listener != null) {
            listener.onListSwitched();
        }

        // False only when isAutoplayContinuous is true, the action is NONE and repeat is NONE;
        // moveToNext returns this value.
        return !isAutoplayContinuous || action != UserAction.NONE ||
                getRepeatMode() != RepeatMode.NONE;
    }

    boolean openNewQuery(PlayItemQuery newQuery) {
        return openQuery(newQuery, null, null);
    }

    /**
     * Always reopens the existing play queue rather than building one. Index is cleared first, so
     * any early return leaves no current item, and an empty queue still counts as success but
     * notifies nothing.
     */
    synchronized boolean openForResume(PlayItemQuery newQuery, int resumeIndex, long resumeId) {
        suppressNotifyChange = false;
        closeCursor();

        setIndex(-1);

        query = newQuery;

        cursor = playQueueDao.get();

        if (cursor == null) {
            SpLog.debug("PlayItemList", "openResumeInfo failed to play queue");
            return false;
        }
        cursor.registerContentObserver(cursorObserver);

        if (cursor.getCount() <= 0) {
            SpLog.debug("PlayItemList", "openResumeInfo count is zero");
            return true;
        }

        int newIndex = 0;
        // Without a resume id, resumeIndex is ignored and play starts at 0. With one that is not
        // found, resumeIndex is used if in range: 5 rows and resumeIndex 3 give 3, while
        // resumeIndex 7 gives 0.
        if (resumeId != -1L) {
            // 指定IDがあればそのIDを探す
            int findIdx = findIndexById(resumeId);
            if (findIdx != -1) {
                newIndex = findIdx;
            } else if (cursor.getCount() > resumeIndex) {
                newIndex = resumeIndex;
            }
        }

        setIndex(newIndex);

        notifyListChanged(false);
        return true;
    }

    /**
     * Mirror of moveToNext without a result: before the start it either opens the previous list or
     * goes to the last row of this one with a reshuffle.
     */
    void moveToPrevious(UserAction action) {
        if (getRepeatMode() == RepeatMode.ONE && action != UserAction.PREV_NEXT) {
            return;
        } else {
            --index;
        }
        if (index < 0) {
            if (canWrapAround()) {
                openPreviousList();
                // Overrides the 0 that openPreviousList set, so play continues from the new list's
                // last row; refreshCurrentInfo below reads it.
                index = getCount() - 1;
            } else {
                index = getCount() - 1;
                long currentMediaId;
                synchronized (this) {
                    currentMediaId = currentInfo.mediaId;
                }
                // previousInfo is passed as the wanted next item of the rebuilt order.
                reopenShuffleAt(currentMediaId, index, null, previousInfo);
            }
        }
        refreshCurrentInfo();
    }

    /**
     * Counterpart of openNextList using fetchQueryInfo, with the prefetched previous item passed
     * as the wanted next item; it returns true whenever the open succeeds.
     */
    boolean openPreviousList() {
        final PlayItemQuery newQuery;

        final PlayItemQueryInfo queryInfo = getItemDao().fetchQueryInfo(query);

        if (queryInfo != null) {
            newQuery = queryInfo.query;
        } else {
            newQuery = null;
        }

        if (newQuery == null) {
            SpLog.debug("PlayItemList","previousList: newQuery == null");
            return false;
        }

        if (!openQuery(newQuery, null, previousInfo)) {
            return false;
        }
        ResumeInfo.savePlayItemQuery(context, query);
        setIndex(0);
        if (listener != null) {
            listener.onListSwitched();
        }

        return true;
    }

    synchronized void release() {
        playQueueDao.release();
    }

    /**
     * Changes the mode silently; setRepeatMode notifies, and only on an actual change.
     */
    void updateRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Changes the mode without rebuilding the queue or notifying, unlike setShuffleMode.
     */
    synchronized void updateShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
    }

    /**
     * No range check here; refreshCurrentInfo resets index to -1 if the cursor cannot move there.
     */
    void setIndex(int index) {
        this.index = index;
        refreshCurrentInfo();
    }

    private void resetNextInfo() {
        nextInfo = null;
        if (prefetchEnabled) {
            refreshNextInfo();
        }
    }

    private void resetPreviousInfo() {
        previousInfo = null;
        if (prefetchEnabled) {
            refreshPreviousInfo();
        }
    }

    private void resetAllInfo() {
        resetNextInfo();
        resetPreviousInfo();
    }

    void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * The range feeds canWrapAround, so both neighbour caches are recomputed; the listener is told
     * even when the value is unchanged.
     */
    void setPlaybackRange(PlaybackRange playbackRange) {
        this.playbackRange = playbackRange;
        resetAllInfo();
        if (listener != null) {
            listener.onPlaybackRangeChanged(this.playbackRange);
        }
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (this.repeatMode != repeatMode) {
            this.repeatMode = repeatMode;
            if (listener != null) {
                listener.onModeChanged(repeatMode, getShuffleMode());
            }
        }
    }

    /**
     * A repeated value returns at once. With a valid current item, turning shuffle on rebuilds the
     * queue with that item at index 0; turning it off reloads the queue cursor, finds the item's
     * row and falls back to 0. The listener hears of the change even when there is no current
     * item.
     */
    synchronized void setShuffleMode(ShuffleMode shuffleMode) {
        if (this.shuffleMode == shuffleMode) {
            return;
        }
        this.shuffleMode = shuffleMode;
        resetAllInfo();
        if (currentInfo != null && currentInfo.mediaId != -1 && cursor != null) {
            final long currentMediaId = currentInfo.mediaId;
            if (shuffleMode == ShuffleMode.ON) {
                cursor.moveToPosition(index);
                closeCursor();
                // 現在のトラックを先頭としてキューを作り直す
                cursor = playQueueDao.moveQueue(currentMediaId, -1L);
                index = 0;
            } else {
                closeCursor();
                cursor = playQueueDao.getQueueCursor();
                int findIdx = findIndexById(currentMediaId);
                index = findIdx == -1 ? 0 : findIdx;
            }
            // The rebuild can return null, which leaves an empty list.
            if (cursor != null) {
                cursor.registerContentObserver(cursorObserver);
            }
            refreshCurrentInfo();
        }
        if (listener != null) {
            listener.onModeChanged(repeatMode, shuffleMode);
        }
    }

    /**
     * Reloads the queue after outside edits and tries to keep the current row, then the previously
     * peeked next row, then 0, or the last row under PARTY_QUEUE. For example, if row 12 was
     * removed and row 13 now sits at position 4, index becomes 4. It returns false with no cursor
     * or current item, or on any RuntimeException.
     */
    boolean update() {
        SpLog.debug("PlayItemList","update");
        if (cursor != null && currentInfo != null) {
            try {
                synchronized (this) {
                    // Peeked before closeCursor, because it reads the old cursor.
                    PlayItemInfo nextInfo = peekInfoForOrder(PlayItemListOrder.DISPLAY_LOOP);
                    closeCursor();
                    cursor = playQueueDao.get();
                    if (cursor == null) {
                        setIndex(-1);
                        return false;
                    }
                    cursor.registerContentObserver(cursorObserver);
                    int newIndex = -1;
                    if (cursor.getCount() != 0) {
                        if (currentInfo.mediaId != -1L) {
                            newIndex = findIndexById(currentInfo.mediaId);
                            if (newIndex == -1) {
                                if (nextInfo.mediaId != -1L) {
                                    newIndex = findIndexById(nextInfo.mediaId);
                                    if (newIndex == -1) {
                                        if (getRepeatMode() != RepeatMode.PARTY_QUEUE) {
                                            newIndex = 0;
                                        } else {
                                            newIndex = getCount() - 1;
                                        }
                                    }
                                } else {
                                    newIndex = 0;
                                }
                            }
                        } else {
                            newIndex = 0;
                        }
                    }
                    setIndex(newIndex);
                    SpLog.debug("PlayItemList", "update mIndex:" + index);
                }

                // Neighbour caches are dropped only when list ends stay inside this list.
                if (!canWrapAround()) {
                    resetAllInfo();
                }
                notifyListChanged(true);
                return true;
            } catch (RuntimeException e) {
                // 更新に失敗した場合はfalseを返す
            }
        }
        return false;
    }

    /**
     * The observer is unregistered before closing, and the field is nulled so getCount reports 0.
     */
    private synchronized void closeCursor() {
        if (cursor != null) {
            cursor.unregisterContentObserver(cursorObserver);
            cursor.close();
            cursor = null;
        }
    }

    void close() {
        closeCursor();
    }

    /**
     * Mirror of getInfoForOrder for the following item; DISPLAY_NOLOOP gives the prefetched
     * displayNextInfo. Under PLAYBACK past the end, PARTY_QUEUE repeats the last row, repeat ALL
     * wraps or gives the empty item, and other modes fail the move and return empty. Other orders
     * wrap to 0 except under PARTY_QUEUE, e.g. 4 rows at index 3 with repeat NONE give row 0.
     */
    synchronized PlayItemInfo peekInfoForOrder(PlayItemListOrder order) {
        if (order == PlayItemListOrder.DISPLAY_NOLOOP) {
            return displayNextInfo;
        }
        if (getCount() == 0) {
            return getEmptyInfo();
        }
        int nextIndex = 0;
        if (order == PlayItemListOrder.PLAYBACK) {
            if (getRepeatMode() == RepeatMode.ONE) {
                nextIndex = this.index;
            } else {
                nextIndex = this.index + 1;
                if (nextIndex >= getCount()) {
                    if (getRepeatMode() == RepeatMode.PARTY_QUEUE) {
                        nextIndex = getCount() - 1;
                    } else {
                        if (getRepeatMode() == RepeatMode.ALL) {
                            if (canWrapAround()) {
                                return getEmptyInfo();
                            }
                            if (getShuffleMode() == ShuffleMode.ON && shuffleSupported) {
                                return getEmptyInfo();
                            } else {
                                nextIndex = 0;
                            }
                        }
                    }
                }
            }
        } else {
            nextIndex = this.index + 1;
            if (nextIndex >= getCount()) {
                if (getRepeatMode() == RepeatMode.PARTY_QUEUE) {
                    nextIndex = getCount() - 1;
                } else {
                    nextIndex = 0;
                }
            }
        }
        if (!moveCursorToPosition(nextIndex)) {
            return getEmptyInfo();
        }
        return readCurrentInfo();
    }

    /**
     * currentInfo is null until the first refresh, so this falls back to the empty item.
     */
    synchronized PlayItemInfo getCurrentInfo() {
        if (currentInfo == null) {
            return getEmptyInfo();
        }
        return currentInfo;
    }

    /**
     * Callbacks triggered by queue DAO or cursor notifications arrive on the main thread; the
     * others fire on the thread calling into this class.
     */
    interface IListener {
        void onListChanged(boolean hasTrackChanged);

        void onListOpened();

        void onListSwitched();

        void onNextListFirstInfoChanged();

        void onModeChanged(RepeatMode repeatMode, ShuffleMode shuffleMode);

        void onPlaybackRangeChanged(PlaybackRange range);

        void onEdited();
    }

    /**
     * Only PREV_NEXT moves away from the current track under repeat ONE, and only NONE lets
     * moveToNext and openNextList report a stop under repeat NONE.
     */
    enum UserAction {
        NONE,
        FF_REW,
        PREV_NEXT,
    }
}
