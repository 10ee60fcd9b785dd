/*
 * Keeps the play order for one UPnP renderer, identified by deviceUuid, and moves a cursor through
 * it for manual skips and automatic track advance. sourceList holds the tracks as supplied.
 * playQueue is the order actually played: either a copy of sourceList or a shuffled copy whose
 * first slot is the chosen track. setSourceList and setPlayMode rebuild playQueue through
 * rebuildQueue, while next, previous and autoNext move currentIndex and notify observers when they
 * do. The get and peek methods only read state, so callers can preview the neighbouring tracks
 * before committing a move.
 */
package com.draratro.songpal.app.protocol.upnp;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.storage.MyMusicPlayModePreference;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * notifyObservers is called without an argument, so observers must read the new position and queue
 * back from this object.
 */
public class ContentQueue extends WeakObservable {

    private static final String TAG = ContentQueue.class.getSimpleName();

    /**
     * Decides both how rebuildQueue orders playQueue and how each navigation method treats the
     * ends of the queue.
     */
    private PlayMode playMode;
    /**
     * Order in which tracks are played; currentIndex indexes this list, not sourceList.
     */
    private final List<DlnaContent> playQueue;
    /**
     * Tracks as last given to setSourceList; rebuildQueue copies or shuffles them into playQueue.
     */
    private final List<DlnaContent> sourceList;
    /**
     * Position in playQueue of the current track; starts at 0, and the move methods wrap it back
     * into 0 to size minus one.
     */
    private int currentIndex;
    /**
     * Key under which setPlayMode stores the chosen mode in MyMusicPlayModePreference.
     */
    private final UpnpUuid deviceUuid;

    /**
     * Starts with empty lists, NORMAL mode and index 0; no stored play mode is read here.
     */
    public ContentQueue(@NonNull final UpnpUuid deviceUuid) {
        currentIndex = 0;
        playMode = PlayMode.NORMAL;
        playQueue = new ArrayList<>();
        sourceList = new ArrayList<>();
        this.deviceUuid = deviceUuid;
    }

    /**
     * playQueueをsourceListのindex番目のコンテンツから再構築
     * @param index sourceListでのindex
     */
    private void rebuildQueue(int index) {
        // An index at or past the end of sourceList leaves playQueue, currentIndex and observers
        // untouched, and this includes any call while sourceList is empty.
        if (index < sourceList.size()) {
            List<DlnaContent> rebuildedPlayQueue = new ArrayList<>();
            switch (playMode) {
                case NORMAL:
                case REPEAT_ONE:
                case REPEAT_ALL:
                    // Linear modes play sourceList in its own order, so the cursor is simply the
                    // source index.
                    rebuildedPlayQueue = new ArrayList<>(sourceList);
                    currentIndex = index;
                    break;
                case SHUFFLE:
                case RANDOM:
                    // The requested track is taken before shuffling and then swapped into slot 0,
                    // so playback continues with it and the rest follow in random order. For
                    // example, source [A,B,C,D] with index 2 might shuffle to [D,C,A,B]; C is
                    // found at 1 and swapped to give [C,D,A,B] with currentIndex 0.
                    DlnaContent top = sourceList.get(index);
                    rebuildedPlayQueue = new ArrayList<>(sourceList);
                    Collections.shuffle(rebuildedPlayQueue);
                    // indexOf returns the first equal element, so when a track appears more than
                    // once, its first match is the one moved to slot 0.
                    Collections.swap(rebuildedPlayQueue, 0, rebuildedPlayQueue.indexOf(top));
                    currentIndex = 0;
                    break;
                default:
                    break;
            }
            // The final list object is cleared and refilled rather than replaced.
            playQueue.clear();
            playQueue.addAll(rebuildedPlayQueue);

            notifyQueueChanged();
        }
    }

    private void notifyQueueChanged() {
        setChanged();
        notifyObservers();
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(@NonNull final PlayMode playMode) {
        if (this.playMode != playMode) {
            // The new mode is saved for this device before the queue is rebuilt.
            MyMusicPlayModePreference.setPlayMode(deviceUuid, playMode);

            // 現在のトラックに対するIndexを計算
            this.playMode = playMode;
            // Finds where the current track sits in sourceList so the rebuild keeps it current.
            // For example, leaving SHUFFLE with playQueue [C,A,B] at index 0 and source [A,B,C]
            // passes 2, so NORMAL resumes at C. A cursor beyond playQueue falls back to source
            // index 0.
            rebuildQueue(playQueue.size() > currentIndex ? sourceList.indexOf(playQueue.get(currentIndex)) : 0);
        }
    }

    public void setSourceList(final List<DlnaContent> sourceList) {
        this.sourceList.clear();
        this.sourceList.addAll(sourceList);
        // Keeps the same track current when it still appears in the new list; otherwise rebuilding
        // starts from the first entry.
        int sourceIndex = this.sourceList.indexOf(playQueue.get(currentIndex));
        rebuildQueue(sourceIndex >= 0 ? sourceIndex : 0);

    }
    /**
     * Rebuilds from an explicit source position, such as a track the user picked; in shuffle modes
     * that track becomes slot 0.
     */
    public void setSourceList(final List<DlnaContent> sourceList, final int sourceListCurrentIndex) {
        this.sourceList.clear();
        this.sourceList.addAll(sourceList);
        rebuildQueue(sourceListCurrentIndex);

    }

    /**
     * Returns the track a manual skip forward would play, without moving the cursor. It returns
     * null when the queue is empty, or in the non-repeating modes when the cursor is on the last
     * slot.
     */
    public DlnaContent getNextContent() {
        DlnaContent result = null;
        if (!playQueue.isEmpty()) {
            switch (playMode) {
                case NORMAL:
                case SHUFFLE:
                case RANDOM:
                    // With size 4 and currentIndex 3 this test fails and the result stays null;
                    // the inner size check repeats the same bound.
                    if (currentIndex < playQueue.size() - 1) {
                        result = playQueue.size() > currentIndex + 1 ? playQueue.get(currentIndex + 1) : null;
                    }
                    break;
                // Both repeat modes step to the following slot and wrap from the last slot to 0,
                // so REPEAT_ONE still changes track on a manual skip.
                case REPEAT_ONE:
                case REPEAT_ALL:
                    result = currentIndex >= playQueue.size() - 1 ? playQueue.get(0) : playQueue
                            .get(currentIndex + 1);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Both repeat modes wrap from slot 0 to the last entry.
     */
    public DlnaContent getPreviousContent() {
        DlnaContent result = null;
        if (!playQueue.isEmpty()) {
            switch (playMode) {
                case NORMAL:
                case SHUFFLE:
                case RANDOM:
                    // In the non-repeating modes the first slot has no predecessor, so null is
                    // returned and previous() will not move.
                    if (currentIndex > 0) {
                        result = playQueue.get(currentIndex - 1);
                    }
                    break;
                case REPEAT_ONE:
                    result = currentIndex <= 0 ? playQueue.get(playQueue.size() - 1) : playQueue
                            .get(currentIndex - 1);
                    break;
                case REPEAT_ALL:
                    result = currentIndex <= 0 ? playQueue.get(playQueue.size() - 1) : playQueue
                            .get(currentIndex - 1);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Moves the cursor forward only when getNextContent found a track, then notifies; a null
     * return means nothing changed and no notification was sent.
     */
    public DlnaContent next() {
        DlnaContent result = getNextContent();
        if (result != null) {
            // NORMAL/SHUFFLE再生で別の曲に切り替わるのも次へのNEXT処理と同じ
            switch (playMode) {
                case NORMAL:
                case SHUFFLE:
                case RANDOM:
                case REPEAT_ONE:
                case REPEAT_ALL:
                    // Example: REPEAT_ALL with size 3 at index 2 gets slot 0 from getNextContent;
                    // the increment gives 3, and the check resets it to 0 without logging.
                    currentIndex++;
                    if (currentIndex >= playQueue.size()) {
                        // 何らかの原因でCurrentIndexが想定值（次の曲が存在するのに）以上になった場合Indexを強制的に0に
                        currentIndex = 0;
                        if (playMode != PlayMode.REPEAT_ALL) {
                            SpLog.error(TAG, "Illegal Next index");
                        }
                    }
                    break;
                default:
                    break;
            }
            notifyQueueChanged();
        }
        return result;
    }

    /**
     * Mirrors next(): it steps back only when getPreviousContent returned a track. For example,
     * REPEAT_ONE at index 0 of size 3 returns slot 2, and the cursor wraps from -1 to 2.
     */
    public DlnaContent previous() {
        DlnaContent result = getPreviousContent();
        if (result != null) {
            // NORMAL/SHUFFLE再生で別の曲に切り替わるのも前へのPREV処理と同じ
            switch (playMode) {
                case NORMAL:
                case SHUFFLE:
                case RANDOM:
                case REPEAT_ONE:
                case REPEAT_ALL:
                    currentIndex--;
                    // Wrapping below 0 is expected only in REPEAT_ALL and REPEAT_ONE; in the other
                    // modes it is logged.
                    if (currentIndex < 0) {
                        // 何らかの原因でCurrentIndexが想定值（前の曲が存在するのに）以下になった場合Indexを強制的にサイズ-1に
                        currentIndex = playQueue.size() - 1;
                        if (playMode != PlayMode.REPEAT_ALL && playMode != PlayMode.REPEAT_ONE) {
                            SpLog.error(TAG, "Illegal Previous index");
                        }
                    }
                    break;
                default:
                    break;
            }
            notifyQueueChanged();
        }
        return result;
    }

    /**
     * Returns what should play when the current track ends on its own, without moving the cursor.
     * It differs from getNextContent only in REPEAT_ONE, where the current track is returned
     * again.
     */
    public DlnaContent peekAutoNext() {
        DlnaContent result = null;
        if (!playQueue.isEmpty()) {
            switch (playMode) {
                case NORMAL:
                case SHUFFLE:
                case RANDOM:
                    // 最後まで再生したらNG
                    if (currentIndex < playQueue.size() - 1) {
                        result = playQueue.size() > currentIndex + 1 ? playQueue.get(currentIndex + 1) : null;
                    }
                    break;
                case REPEAT_ONE:
                    result = playQueue.get(currentIndex);
                    break;
                case REPEAT_ALL:
                    result = currentIndex >= playQueue.size() - 1 ? playQueue.get(0) : playQueue
                            .get(currentIndex + 1);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Commits peekAutoNext. REPEAT_ONE falls to the default branch, so the cursor stays put, but
     * observers are still notified so the same track can be replayed.
     */
    public DlnaContent autoNext() {
        DlnaContent result = peekAutoNext();
        if (result != null) {
            switch (playMode) {
                case NORMAL:
                case SHUFFLE:
                case RANDOM:
                case REPEAT_ALL:
                    currentIndex++;
                    if (currentIndex >= playQueue.size()) {
                        // 何らかの原因でCurrentIndexが想定值（次の曲が存在するのに）以上になった場合Indexを強制的に0に
                        currentIndex = 0;
                        if (playMode != PlayMode.REPEAT_ALL) {
                            SpLog.error(TAG, "Illegal Next index");
                        }
                    }
                    break;
                default:
                    break;
            }
            notifyQueueChanged();
        }
        return result;
    }

    /**
     * Bounds-checked read that gives null instead of throwing when the queue is empty or the
     * cursor is out of range.
     */
    public DlnaContent getCurrentContent() {
        DlnaContent result = null;
        if (currentIndex >= 0 && currentIndex < playQueue.size()) {
            result = playQueue.get(currentIndex);
        }
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes the three preview getters, which only read state, so printing the queue does
        // not move the cursor.
        return "ContentsQueue [PlayQueue=" + playQueue + ", PlayMode=" + playMode + ", CurrentIndex="
                + currentIndex + ", getNext()=" + getNextContent() + ", getPrevious()=" + getPreviousContent()
                + ", getAutoNext()=" + peekAutoNext() + "]";
    }

}
