package com.draratro.songpal.app.util;

import android.content.Context;
import android.media.AudioManager;

import com.draratro.songpal.util.SpLog;

public class AudioUtil {

    private final static String logTag = AudioUtil.class.getSimpleName();

    /**
     * Does nothing when the speakerphone is already in the requested state. Otherwise the audio
     * mode is set first (MODE_IN_COMMUNICATION to turn on, MODE_NORMAL to turn off), and only then is the
     * speakerphone toggled.
     */
    public static void setSpeakerphoneOn(Context context, boolean isOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            SpLog.error(logTag, "AudioManager is null");
            return;
        }
        if (audioManager.isSpeakerphoneOn() != isOn) {
            if (isOn) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            SpLog.debug(logTag, "setSpeakerphoneOn : " + isOn);
            audioManager.setSpeakerphoneOn(isOn);
        }
    }

    /**
     * Mutes or unmutes the music stream.
     */
    public static void setStreamMute(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            SpLog.error(logTag, "AudioManager is null");
            return;
        }
        SpLog.debug(logTag, "setStreamMute : " + mute);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }
}
