/*
 * Implements IPlayQueueDao over the player content provider. PlayQueueUtil builds and edits the
 * stored queue, and TrackListFactory reads it back as a cursor of _id and media_id.
 * ContentObservers turn provider notifications into IListener calls. The constructor watches the
 * queue and queue-members URIs, while setFirstMediaId and setSecondMediaId each keep at most one
 * observer on one media item URI. release removes all four observers.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.draratro.songpal.localplayer.mediadb.medialib.PlayQueueUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackList;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.TrackListFactory;
import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

class LocalPlayQueueDao implements IPlayQueueDao {
    private final Context context;
    /**
     * Holds the size last returned by createQueueWithTrackIds. It stays -1 until queryPlayQueue
     * runs, and later edits and observer events never update it.
     */
    private int count = -1;
    private IPlayQueueDao.IListener listener;
    /**
     * Every cursor this class returns carries just these two columns.
     */
    private final String[] projection = {"_id", "media_id"};

    LocalPlayQueueDao(Context context) {
        // Keeping the application context means the long-lived observers do not hold an Activity
        // alive.
        this.context = context.getApplicationContext();
        // The observer fields are declared further down, but field initializers run before the
        // constructor body, so they are non-null here. notifyForDescendants is false, so only
        // notifications for exactly this URI arrive.
        this.context.getContentResolver().registerContentObserver(PlayerMediaStore.Audio.PlayQueue.getUri(), false, this.playQueueObserver);
        this.context.getContentResolver().registerContentObserver(PlayerMediaStore.Audio.PlayQueue.Members.getUri(), false, this.playQueueItemObserver);
        PlayerMediaStore.updateMountedStorages(this.context);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Cursor queryPlayQueue(TrackList tracks, boolean isShuffle, long currentMediaId, long secondCurrentMediaId) {
        // A media id of -1 means none and is passed as null. A negative count returns null, and
        // count keeps that negative value.
        this.count = PlayQueueUtil.createQueueWithTrackIds(this.context, tracks, isShuffle, currentMediaId == -1 ? null : Long.valueOf(currentMediaId), secondCurrentMediaId == -1 ? null : Long.valueOf(secondCurrentMediaId));
        if (this.count < 0) {
            return null;
        }
        // The cursor reads the rebuilt queue from the provider; the caller owns it and must close
        // it.
        return TrackListFactory.playQueueTracks(this.projection).query(this.context);
    }

    @Override
    public void setListener(IPlayQueueDao.IListener listener) {
        this.listener = listener;
    }

    @Override
    public Cursor getQueueCursor() {
        // Shuffle is turned off in the stored queue first, so the cursor reads the queue after
        // that change.
        PlayQueueUtil.disableShuffle(this.context);
        return get();
    }

    @Override
    public Cursor moveQueue(long start, long end) {
        // Each -1 bound is passed as null, then the stored queue is read again through get().
        PlayQueueUtil.enableShuffleRange(this.context, start == -1 ? null : Long.valueOf(start), end == -1 ? null : Long.valueOf(end));
        return get();
    }

    @Override
    public Cursor get() {
        return TrackListFactory.playQueueTracks(this.projection).query(this.context);
    }

    @Override
    public boolean isQueueValid() {
        return PlayQueueUtil.isQueueEdited(this.context);
    }

    /**
     * With a null Handler, onChange runs on the Binder thread that delivers the notification, so
     * every IListener call here arrives off the main thread.
     */
    private final ContentObserver playQueueObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The URI check drops any notification whose URI is not the queue URI itself.
            if (LocalPlayQueueDao.this.listener != null && PlayerMediaStore.Audio.PlayQueue.getUri().equals(uri)) {
                LocalPlayQueueDao.this.listener.onMediaChanged();
            }
        }
    };
    private final ContentObserver playQueueItemObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (LocalPlayQueueDao.this.listener != null && PlayerMediaStore.Audio.PlayQueue.Members.getUri().equals(uri)) {
                LocalPlayQueueDao.this.listener.onQueueChanged();
            }
        }
    };
    /**
     * -1 means no item is observed; mediaObserver stays registered only while this holds a real
     * id.
     */
    private long mediaId = -1;
    private final ContentObserver mediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // No URI check is needed, since this observer is registered only on one item URI
            // without descendants.
            if (LocalPlayQueueDao.this.listener != null) {
                LocalPlayQueueDao.this.listener.onMediaUpdated();
            }
        }
    };
    private long secondMediaId = -1;
    private final ContentObserver secondMediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (LocalPlayQueueDao.this.listener != null) {
                LocalPlayQueueDao.this.listener.onSecondMediaUpdated();
            }
        }
    };

    @Override
    public void setFirstMediaId(long newId) {
        // The old observer is removed first, so it is never registered twice. Passing the same id
        // unregisters and re-registers it, and -1 just stops observing.
        if (this.mediaId != -1) {
            this.context.getContentResolver().unregisterContentObserver(this.mediaObserver);
            this.mediaId = -1L;
        }
        this.mediaId = newId;
        if (this.mediaId != -1) {
            // Watches the single item URI formed by appending the id to the media content URI, for
            // example id 42 gives that URI followed by /42.
            this.context.getContentResolver().registerContentObserver(ContentUris.withAppendedId(PlayerMediaStore.Audio.Media.getContentUri(false), this.mediaId), false, this.mediaObserver);
        }
    }

    @Override
    public void setSecondMediaId(long newId) {
        // Repeats the steps of setFirstMediaId for the second item's observer.
        if (this.secondMediaId != -1) {
            this.context.getContentResolver().unregisterContentObserver(this.secondMediaObserver);
            this.secondMediaId = -1L;
        }
        this.secondMediaId = newId;
        if (this.secondMediaId != -1) {
            this.context.getContentResolver().registerContentObserver(ContentUris.withAppendedId(PlayerMediaStore.Audio.Media.getContentUri(false), this.secondMediaId), false, this.secondMediaObserver);
        }
    }

    @Override
    public void release() {
        this.context.getContentResolver().unregisterContentObserver(this.playQueueItemObserver);
        this.context.getContentResolver().unregisterContentObserver(this.playQueueObserver);
        // Passing -1 unregisters an item observer only if one is registered, so release also works
        // when no item was ever set.
        setFirstMediaId(-1L);
        setSecondMediaId(-1L);
    }
}
