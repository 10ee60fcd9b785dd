package com.draratro.songpal.localplayer.playbackservice;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the audio engine's native library (spmedia), which cannot be had here. It decodes
 * nothing: an item opens when its file exists, reports 44.1 kHz stereo 16-bit PCM, and keeps only
 * the position it was last sought to. Every setting call succeeds.
 */
@Implements(PhonePlayer.class)
public class ShadowPhonePlayer {
    private String path;
    private int position;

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
        return 0;
    }

    @Implementation
    protected int nativeGetCurrentPosition() {
        return path == null ? 0 : position;
    }

    @Implementation
    protected int nativeReset() {
        path = null;
        position = 0;
        return 0;
    }
}
