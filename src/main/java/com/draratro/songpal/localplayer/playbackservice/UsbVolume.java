/*
 * Reports and sets the music-stream volume as a percentage and keeps a looping silent MediaPlayer
 * that callers start and pause alongside playback. System volume changes reach the listener
 * through a broadcast receiver that is registered in the constructor and unregistered in
 * release(). Outside TestMode.NORMAL the volume lives only in testVolume, and setVolume notifies
 * the listener itself because no system broadcast follows. release() must be called to free the
 * player and the receiver.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

class UsbVolume {
    private Context context;
    private boolean focused;
    private IListener listener;
    private boolean muted;
    private final MediaPlayer silencePlayer;
    private int storedVolume;
    private int testVolume;
    private AudioManager audioManager = null;
    private int maxVolume = 0;
    private NativeConst.TestMode testMode = NativeConst.TestMode.NORMAL;
    /**
     * Stream type 3 is AudioManager.STREAM_MUSIC, so changes to other streams are ignored. The
     * null check covers broadcasts that arrive after release() has cleared the listener.
     */
    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0) == 3
                    && UsbVolume.this.listener != null) {
                UsbVolume.this.listener.onVolumeChanged(UsbVolume.this.getVolumePercent());
            }
        }
    };

    interface IListener {
        void onVolumeChanged(int volumePercent);
    }

    UsbVolume(Context context, IListener listener) {
        this.storedVolume = 0;
        this.testVolume = 0;
        this.silencePlayer = new MediaPlayer();
        UsbLog.log("UsbVolume", "constructor");
        this.context = context.getApplicationContext();
        // "audio" is Context.AUDIO_SERVICE. If it returns null, maxVolume stays 0.
        this.audioManager = (AudioManager) context.getSystemService("audio");
        if (this.audioManager != null) {
            this.maxVolume = this.audioManager.getStreamMaxVolume(3);
        }
        UsbLog.log("UsbVolume", "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.context.registerReceiver(this.volumeReceiver, filter);
        this.listener = listener;
        // The silent asset is prepared once here with looping on. An IOException leaves the player
        // unprepared, and nothing reports it.
        try {
            AssetFileDescriptor afd = this.context.getAssets().openFd("silence.mp3");
            this.silencePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            this.silencePlayer.setLooping(true);
            this.silencePlayer.prepare();
        } catch (IOException e) {
        }
    }

    int getMaxVolume() {
        return this.maxVolume;
    }

    int getCurrentVolume() {
        if (this.testMode == NativeConst.TestMode.NORMAL) {
            return this.audioManager.getStreamVolume(3);
        }
        return this.testVolume;
    }

    int getStoredVolume() {
        return this.storedVolume;
    }

    /**
     * Integer division truncates. With maxVolume 15 and a current level of 7, the result is 700 /
     * 15 = 46.
     */
    int getVolumePercent() {
        return (getCurrentVolume() * 100) / this.maxVolume;
    }

    boolean getFocused() {
        return this.focused;
    }

    void pause() {
        UsbLog.log("UsbVolume", "pause");
        this.silencePlayer.pause();
    }

    void play() {
        UsbLog.log("UsbVolume", "play");
        this.silencePlayer.start();
    }

    /**
     * Releases the player, clears the listener and unregisters the receiver. The instance cannot
     * be reused afterwards.
     */
    void release() {
        UsbLog.log("UsbVolume", "release");
        this.silencePlayer.release();
        this.listener = null;
        this.context.unregisterReceiver(this.volumeReceiver);
    }

    void setVolume(int volume) {
        if (this.testMode == NativeConst.TestMode.NORMAL) {
            this.audioManager.setStreamVolume(3, volume, 0);
            return;
        }
        this.testVolume = volume;
        if (this.listener != null) {
            this.listener.onVolumeChanged(getVolumePercent());
        }
    }

    void setMuted(boolean muted) {
        this.muted = muted;
    }

    void setFocused(boolean focused) {
        this.focused = focused;
    }
}
