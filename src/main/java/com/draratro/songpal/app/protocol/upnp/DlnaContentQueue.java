/*
 * Holds the track list for one DLNA renderer and the order in which it plays. sourceList keeps the
 * tracks as supplied, queue holds the play order built from them, and currentIndex points into
 * queue. rebuildQueue derives queue from sourceList whenever the contents or the mode change. The
 * get methods only peek, next, previous and playNextAuto move currentIndex, and each move or
 * rebuild notifies the WeakObservable observers. The play mode is saved per uuid on each change.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.controller.browser.DlnaContent;
import com.draratro.songpal.app.storage.MyMusicPlayModePreference;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.upnp.client.avt.model.PlayMode;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DlnaContentQueue extends WeakObservable implements IContentQueue {

    private static final String TAG = DlnaContentQueue.class.getSimpleName();
    private final UpnpUuid uuid;
    private PlayMode playMode = PlayMode.NORMAL;
    private final List<DlnaContent> queue = new ArrayList<>();
    private final List<DlnaContent> sourceList = new ArrayList<>();
    /**
     * Position in queue, not in sourceList; the two differ in SHUFFLE and RANDOM.
     */
    private int currentIndex = 0;

    public DlnaContentQueue(UpnpUuid uuid) {
        this.uuid = uuid;
    }

    // 渡されたインデックスの曲を現在位置としてキューを再構築する
    private void rebuildQueue(int startIndex) {
        // An index past the source list, which includes any index when the list is empty, leaves
        // queue, currentIndex and observers untouched.
        if (startIndex >= sourceList.size()) {
            return;
        }

        List<DlnaContent> rebuild = new ArrayList<>();

        switch (playMode) {
            case NORMAL:
            case REPEAT_ALL:
            case REPEAT_ONE:
                rebuild = new ArrayList<>(sourceList);
                currentIndex = startIndex;
                break;

            // Shuffles a copy, then swaps the chosen track to the front so playback starts with
            // it. With sources [A,B,C,D] and startIndex 2, a shuffle to [D,C,A,B] swaps slots 0
            // and 1 into [C,D,A,B], with currentIndex 0.
            case SHUFFLE:
            case RANDOM:
                DlnaContent first = sourceList.get(startIndex);
                rebuild = new ArrayList<>(sourceList);

                Collections.shuffle(rebuild);
                Collections.swap(rebuild, 0, rebuild.indexOf(first));
                currentIndex = 0;
                break;
            default:
                break;
        }

        // Refills the existing list in place, since the queue field is final.
        queue.clear();
        queue.addAll(rebuild);
        notifyChanged();
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    @Override
    public void bindService(final PlaybackService service) {
        // no op
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public void setContents(final List<DlnaContent> contents, final int startPosition) {
        sourceList.clear();
        sourceList.addAll(contents);

        rebuildQueue(startPosition);
    }

    @Override
    public DlnaContent getNext() {
        // 先の曲が無い場合は即時NULL
        if (queue.isEmpty()) {
            return null;
        }

        // NORMAL, RANDOM and SHUFFLE stop at the end, while both repeat modes wrap. With three
        // tracks and currentIndex 2, REPEAT_ALL and REPEAT_ONE return queue[0] and the others
        // return null. REPEAT_ONE acts like REPEAT_ALL here; only the auto path repeats the
        // current track.
        switch (playMode) {
            case NORMAL:
            case RANDOM:
            case SHUFFLE:
                if (currentIndex >= queue.size() - 1) {
                    return null;
                }
                return queue.get(currentIndex + 1);

            case REPEAT_ALL:
            case REPEAT_ONE:
                if (currentIndex >= queue.size() - 1) {
                    return queue.get(0);
                }
                return queue.get(currentIndex + 1);

            default:
                return null;
        }
    }

    /**
     * Peek used for automatic advance. Unlike getNext, REPEAT_ONE returns the current track
     * again.
     */
    @Override
    public DlnaContent getAutoNextContent() {
        // 先の曲が無い場合は即時NULL
        if (queue.isEmpty()) {
            return null;
        }

        switch (playMode) {
            // for auto
            case REPEAT_ONE:
                return queue.get(currentIndex);

            case REPEAT_ALL:
                if (currentIndex >= queue.size() - 1) {
                    return queue.get(0);
                }
                return queue.get(currentIndex + 1);

            case NORMAL:
            case RANDOM:
            case SHUFFLE:
                if (currentIndex >= queue.size() - 1) {
                    return null;
                }
                return queue.get(currentIndex + 1);

            default:
                return null;
        }
    }

    @Override
    public DlnaContent getCurrent() {
        // Null when currentIndex is outside queue, for example while the queue is empty.
        if(currentIndex < 0 || currentIndex >= queue.size()) {
            return null;
        }
        return queue.get(currentIndex);
    }

    /**
     * Peeks without moving the index. REPEAT_ALL and REPEAT_ONE wrap to the last entry, and other
     * modes return null at the start.
     */
    @Override
    public DlnaContent getPrevious() {
        if (queue.isEmpty()) {
            return null;
        }

        switch (playMode) {
            // for UI
            case REPEAT_ALL:
                if (currentIndex <= 0) {
                    return queue.get(queue.size() - 1);
                }
                return queue.get(currentIndex - 1);

            case REPEAT_ONE:
                // Gives the same result as REPEAT_ALL, written as one expression.
                return queue.get(currentIndex <= 0 ? queue.size() - 1 : currentIndex - 1);

            case NORMAL:
            case RANDOM:
            case SHUFFLE:
                if (currentIndex <= 0) {
                    return null;
                }
                return queue.get(currentIndex - 1);

            default:
                return null;
        }
    }

    /**
     * Moves the index only if getNext found a track. Past the end the index wraps to 0.
     */
    @Override
    public DlnaContent next() {
        // 先の曲が無い場合は即時NULL
        final DlnaContent content = getNext();
        if (content == null) {
            return null;
        }

        switch (playMode) {
            case REPEAT_ONE:
            case REPEAT_ALL:
            case NORMAL:
            case RANDOM:
            case SHUFFLE:
                // For NORMAL, RANDOM and SHUFFLE, getNext has already returned null at the end, so
                // the wrap to 0 is reached only by the repeat modes.
                currentIndex++;
                if (currentIndex >= queue.size()) {
                    currentIndex = 0;
                    if (playMode != PlayMode.REPEAT_ALL) {
                        SpLog.error(TAG, "Illegal Next index");
                    }
                }
                break;
            default:
                break;
        }
        notifyChanged();
        return content;
    }

    @Override
    public DlnaContent playNextAuto() {
        // 先の曲が無い場合は即時NULL
        final DlnaContent content = getAutoNextContent();
        if (content == null) {
            return null;
        }

        // REPEAT_ONE is left out, so the index stays put and the same track plays again.
        switch (playMode) {
            case REPEAT_ALL:
            case NORMAL:
            case RANDOM:
            case SHUFFLE:
                currentIndex++;
                if (currentIndex >= queue.size()) {
                    currentIndex = 0;
                    if (playMode != PlayMode.REPEAT_ALL) {
                        SpLog.error(TAG, "Illegal Next index");
                    }
                }
                break;
            default:
                break;
        }
        notifyChanged();
        return content;
    }

    @Override
    public PlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Moves the index only if getPrevious found a track. Below 0 the index wraps to the last
     * entry.
     */
    @Override
    public DlnaContent previous() {
        // 前の曲が無い場合は即時NULL
        final DlnaContent content = getPrevious();
        if (content == null) {
            return null;
        }

        switch (playMode) {
            case REPEAT_ONE:
            case REPEAT_ALL:
            case NORMAL:
            case RANDOM:
            case SHUFFLE:
                currentIndex--;
                if(currentIndex < 0) {
                    currentIndex = queue.size() - 1;
                    if (playMode != PlayMode.REPEAT_ALL) {
                        SpLog.error(TAG, "Illegal Previous index");
                    }
                }
                break;
            default:
                break;
        }
        notifyChanged();
        return content;
    }

    @Override
    public void setPlayMode(final PlayMode playMode) {
        // Setting the current mode returns before the preference write and the rebuild.
        if (this.playMode == playMode) {
            return;
        }

        MyMusicPlayModePreference.setPlayMode(uuid, playMode);
        this.playMode = playMode;
        final int newIndex;
        // Maps the current track back to its place in sourceList so the rebuilt queue keeps it
        // current. Switching from SHUFFLE with queue [C,D,A,B] at index 1 to NORMAL finds D at 3
        // in [A,B,C,D] and rebuilds with currentIndex 3. An index past the queue, as on an empty
        // queue, starts from 0.
        if (queue.size() > currentIndex) {
            newIndex = sourceList.indexOf(queue.get(currentIndex));
        } else {
            newIndex = 0;
        }
        rebuildQueue(newIndex);
    }

    @Override
    public void updateContents(final List<DlnaContent> contents) {
        sourceList.clear();
        sourceList.addAll(contents);

        // Keeps the current track if it is still in the new list; otherwise Math.max starts at 0.
        // Reading queue.get(currentIndex) requires a valid current entry.
        final int newIndex = Math.max(0, sourceList.indexOf(queue.get(currentIndex)));
        rebuildQueue(newIndex);
    }

    @Override
    public String toString() {
        // Calls only the peek methods, so logging the queue moves no index and notifies no one.
        return "ContentsQueue [PlayQueue=" + queue + ", PlayMode=" + playMode + ", CurrentIndex=" + currentIndex + ", getNext()=" + getNext() + ", getPrevious()=" + getPrevious() + ", getAutoNext()=" + getAutoNextContent() + "]";
    }

}
