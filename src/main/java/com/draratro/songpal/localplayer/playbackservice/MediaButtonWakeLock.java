/*
 * Every method body is empty, so calling attach, detach, registerButton, unregisterButton or reset
 * has no effect, and the constructor only creates three PartialWakeLock objects that it does not
 * store.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;

class MediaButtonWakeLock {

    private static class PartialWakeLock {

        PartialWakeLock() {

        }
    }

    MediaButtonWakeLock() {
        new PartialWakeLock();
        new PartialWakeLock();
        new PartialWakeLock();
    }

    void attach(Context context) {

    }

    void detach() {

    }

    void registerButton(Context context) {

    }

    void unregisterButton(Context context) {

    }

    void reset() {

    }

}
