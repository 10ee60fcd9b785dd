package com.draratro.songpal.localplayer.playbackservice;

import android.content.res.AssetManager;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the audio engine's native library (spmedia), which cannot be had here. It decodes
 * nothing: an item opens when its file exists, reports 44.1 kHz stereo 16-bit PCM, and its position
 * (from the start or the place last sought to) moves on with the clock while it plays. Every
 * setting call succeeds.
 */
@Implements(PhonePlayer.class)
public class ShadowPhonePlayer {
    private String path;
    private int position;
    /** The clock's time at which position was last taken, while it plays; -1 while it does not. */
    private long since = -1;

    @Implementation
    protected int nativeInit(AssetManager am) {
        return 0;
    }

    @Implementation
    protected int nativeSetDataSource(String path, int format) {
        if (path == null || !new File(path).isFile()) {
            return NativeConst.SpAudioResult.FileNotFound.getValue();
        }
        this.path = path;
        position = 0;
        since = -1;
        return 0;
    }

    @Implementation
    protected int nativeGetSamplingRate() {
        return 44100;
    }

    @Implementation
    protected int nativeGetChannels() {
        return 2;
    }

    @Implementation
    protected int nativeGetAudioFormat() {
        return NativeConst.SampleType.Int16LSB.getValue();
    }

    @Implementation
    protected int nativeSeekTo(int position) {
        this.position = position;
        if (since >= 0) since = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected int nativeGetCurrentPosition() {
        if (path == null) return 0;
        return since < 0 ? position : position + (int) (SystemClock.uptimeMillis() - since);
    }

    @Implementation
    protected int nativePlay() {
        if (since < 0) since = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected int nativePause() {
        position = nativeGetCurrentPosition();
        since = -1;
        return 0;
    }

    @Implementation
    protected int nativeReset() {
        path = null;
        position = 0;
        since = -1;
        return 0;
    }
}
