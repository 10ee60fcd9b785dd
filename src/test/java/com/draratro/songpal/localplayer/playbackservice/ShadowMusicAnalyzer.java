package com.draratro.songpal.localplayer.playbackservice;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the music analyzer's native library, which cannot be had here. It analyses nothing:
 * a file that exists begins and completes at once on the main looper, and no tempo or fade point
 * is found (every result reads -1, "none").
 */
@Implements(MusicAnalyzer.class)
public class ShadowMusicAnalyzer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MusicAnalyzer.JniMusicAnalyzerListener listener;

    @Implementation
    protected int nativeRegisterListener(MusicAnalyzer.JniMusicAnalyzerListener listener) {
        this.listener = listener;
        return 0;
    }

    @Implementation
    protected int nativeUnregisterListener() {
        listener = null;
        return 0;
    }

    @Implementation
    protected int nativeStart(String path, int containerType) {
        if (path == null || !new File(path).isFile()) {
            return NativeConst.SpAudioResult.FileNotFound.getValue();
        }
        final MusicAnalyzer.JniMusicAnalyzerListener l = listener;
        handler.post(() -> {
            l.onAnalyzeBegin();
            l.onAnalyzeEnd();
            l.onCompletion();
        });
        return 0;
    }

    @Implementation
    protected int nativeGetTypicalBpm() {
        return -1;
    }

    @Implementation
    protected int nativeGetMaxBpm() {
        return -1;
    }

    @Implementation
    protected int nativeGetModeBpm() {
        return -1;
    }

    @Implementation
    protected int nativeGetStartPosition() {
        return -1;
    }

    @Implementation
    protected int nativeGetEndPosition() {
        return -1;
    }
}
