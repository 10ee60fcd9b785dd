/*
 * Provides static getters and setters for library settings stored through PlayerMediaStore, plus a
 * process-wide list of listeners. A setter notifies the listeners only when the store reports that
 * its update succeeded.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;

import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;

import java.util.ArrayList;
import java.util.List;

public final class MediaLibSettings {

    public static boolean isLibraryEnabled(Context context) {
        // Returns the album-artist mode value read from the store.
        return PlayerMediaStore.getAlbumArtistMode(context);
    }

    public static void setLibraryEnabled(Context context, boolean isEnabled) {
        if (PlayerMediaStore.updateAlbumArtistMode(context, isEnabled)) {
            // Listeners run on the setter's thread while the list lock is held. Another thread
            // calling addListener or removeListener waits until the loop ends, and the same thread
            // changing the list inside a callback makes the ArrayList iterator throw
            // ConcurrentModificationException.
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onLibraryEnabledChanged(isEnabled);
                }
            }
        }
    }

    public static boolean isAutoScanEnabled(Context context) {
        // Reads the same album-artist mode value that isLibraryEnabled returns.
        return PlayerMediaStore.getAlbumArtistMode(context);
    }

    public static void setAutoScanEnabled(Context context, boolean isEnabled) {
        // Writes the hide-video setting in the store, then notifies onAutoScanChanged.
        if (PlayerMediaStore.updateHideVideoSetting(context, isEnabled)) {
            synchronized (listeners) {
                for (Listener listener : listeners) {
                    listener.onAutoScanChanged(isEnabled);
                }
            }
        }
    }

    public static boolean isSyncEnabled(Context context) {
        return PlayerMediaStore.getHideVideo(context);
    }

    public static abstract class Listener {
        public abstract void onLibraryEnabledChanged(boolean isEnabled);
        public abstract void onAutoScanChanged(boolean isEnabled);
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static void addListener(Context context, Listener listener) {
        synchronized (listeners) {
            // Duplicates are detected with equals, so registering the same listener twice adds it
            // only once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(Context context, Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
