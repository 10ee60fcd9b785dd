/*
 * Adapts Android's MediaPlayer to the IMediaPlayer interface for plain file playback. open()
 * resets the player and prepares the file synchronously, play() and pause() drive it, and
 * MediaPlayer error, seek-complete and completion events are forwarded to the OnChangeListener.
 * Audio-effect control sessions are announced by broadcast when play() runs and closed on
 * release(). Some interface methods are backed by other state: seekTo() and getPlayPosition() set
 * and read the STREAM_MUSIC volume, getState() returns its maximum, setPitch() sets the player's
 * output volume, and getBufferedTime() returns the audio session id; most remaining methods are
 * no-ops or fixed values.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.io.IOException;

/**
 * IMediaPlayer for MediaPlayer.
 */
class StdMediaPlayer implements IMediaPlayer {
    private final Context context;
    private final AudioManager audioManager;
    private MediaPlayer mediaPlayer = null;

    /**
     * Read once from STREAM_MUSIC at construction and returned by getState(); stays 0 if no
     * AudioManager is available.
     */
    private int maxVolume = 0;
    /**
     * Initialized to 0 and never assigned in this class; isPlaying() returns it.
     */
    private int minVolume = 0;
    /**
     * A playItem with an empty title means nothing is loaded. Error reporting depends on this.
     */
    private PlayItemInfo playItem = new PlayItemInfo();
    /**
     * Null while no audio-effect session is open; otherwise the id last announced in an open
     * broadcast.
     */
    private Integer audioSessionId = null;

    private OnChangeListener changeListener = null;

    StdMediaPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Errors are forwarded only when playItem has a non-null title; returning true
                // marks the error handled, so MediaPlayer does not also call the completion
                // listener.
                if (changeListener != null) {
                    if (playItem.title != null) {
                        changeListener.onError(getErrorCode(what, extra));
                    }
                }
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // A finished seek is reported as onPrepared.
                if (changeListener != null) {
                    changeListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (changeListener != null) {
                    changeListener.onCompletion();
                }
            }
        });
    }

    @Override
    public void setSourceDirect(Const.SourceDirect decorder) {
        // noop
    }

    public boolean isSourceDirect() {
        return false;
    }

    @Override
    public PlayItemInfo getPlayItemInfo() {
        return playItem;
    }
    @Override
    public void setSeekPosition(int seekTime) {
        try {
            if (mediaPlayer != null) mediaPlayer.seekTo(seekTime);
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "seekTo IllegalStateException");
        }
        // The listener hears onPrepared right away, even if seekTo threw, and again from the
        // seek-complete callback, so it may see the event twice.
        if (changeListener != null) {
            changeListener.onPrepared();
        }
    }

    @Override
    public void prepareNext() {
        // With the listener dropped, later error, seek and completion events go nowhere until
        // setOnChangeListener is called again.
        changeListener = null;
    }

    @Override
    public boolean isCrossfadeActive() { return false; } // noop
    @Override
    public void setFadeInTime(int time) {} // noop
    @Override
    public void setFadeOutTime(int time) {} // noop
    @Override
    public void setVptMode(Const.VptMode mode) {} // noop
    @Override
    public void setCrossfadeTime(int time) {} // noop

    @Override
    public OutputFormatInfo getOutputFormatInfo() {
        // Callers get null for both format queries.
        return null;
    }

    @Override
    public InputFormatInfo getInputFormatInfo() {
        return null;
    }

    @Override
    public void setBalance(int balance) {
        // noop
    }

    @Override
    public void setVolume(int volume) {
        // noop
    }

    @Override
    public void setSpeed(int speed) {
        // noop
    }

    @Override
    public boolean isMuted() {
        // Reports MediaPlayer.isPlaying(); false once released or if the player is in an illegal
        // state.
        try {
            if (mediaPlayer != null) return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "isPlaying IllegalStateException");
        }
        return false;
    }

    @Override
    public void setEqualizerBand(int band) {
        // noop
    }

    private void sendSessionBroadcast(String action) {
        // The intent carries the package name and session id so audio-effect apps can attach to or
        // detach from this player's output.
        if (audioSessionId == null) return;

        final Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
        context.sendBroadcast(intent);
    }

    private void closeAudioSession() {
        if (audioSessionId == null) return;
        // Sent once per open session, since the id is cleared afterwards and a second call returns
        // early.
        sendSessionBroadcast(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        audioSessionId = null;
    }

    private Const.Error getErrorCode(final int what, final int extra) {
        SpLog.debug("StdMediaPlayer", "getErrorCode what:" + what + " extra:" + extra);
        Const.Error errorCode = Const.Error.OTHER_ERROR;
        // Only extra is examined: IO and unsupported map to matching codes, and every other value,
        // whatever what is, becomes OTHER_ERROR.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                errorCode = Const.Error.MEDIA_ERROR_IO;
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                errorCode = Const.Error.MEDIA_ERROR_UNSUPPORTED;
                break;
        }
        return errorCode;
    }

    private void openAudioSession() {
        // The id comes from getBufferedTime(), which yields the player's audio session id.
        int currentSessionId = getBufferedTime();
        // A different id closes the old session first; with the same id the open broadcast is
        // simply sent again.
        if ((audioSessionId != null) && (audioSessionId != currentSessionId)) {
            closeAudioSession();
        }
        audioSessionId = currentSessionId;
        sendSessionBroadcast(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
    }


    @Override
    public void setGain(int gain) {
        // noop
    }

    /**
     * The player is always reset, and playItem is cleared before
     * validation, so any failure leaves nothing loaded. prepare() blocks until the file is ready.
     */
    @Override
    public Const.Error open(PlayItemInfo item) {
        // After release() the player is null, so open fails with CANNOT_OPEN.
        if (mediaPlayer == null) {
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        }
        try {
            SpLog.debug("StdMediaPlayer", "setDataSource reset");
            mediaPlayer.reset();
            playItem = new PlayItemInfo();

            // Covers null and empty paths.
            if (TextUtils.isEmpty(item.filePath)) {
                SpLog.debug("StdMediaPlayer", "setDataSource path is null");
                return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
            }

            File targetFile = new File(item.filePath);
            if (!targetFile.exists()) {
                SpLog.debug("StdMediaPlayer", "setDataSource none");
                return Const.Error.MEDIA_ERROR_FILE_NOT_FOUND;
            }

            // setDataSource and prepare() can throw IOException, reported as
            // MEDIA_ERROR_UNSUPPORTED; the other caught exceptions map to CANNOT_OPEN.
            mediaPlayer.setDataSource(item.filePath);
            mediaPlayer.prepare();
            // playItem takes the item only after prepare() succeeds; until then it is a fresh
            // PlayItemInfo.
            playItem = item;
        } catch (IOException e) {
            return Const.Error.MEDIA_ERROR_UNSUPPORTED;
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "setDataSource IllegalStateException");
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        } catch (IllegalArgumentException e) {
            SpLog.debug("StdMediaPlayer", "setDataSource IllegalArgumentException");
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        } catch (SecurityException e) {
            SpLog.debug("StdMediaPlayer", "setDataSource SecurityException");
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        }

        return Const.Error.SUCCESS;
    }

    @Override
    public void setDsdGain(Const.DsdGain gain) {
        // noop
    }

    @Override
    public void skipToNext() {
        // noop
    }

    @Override
    public void setChannelMap(int[] codes) {
        // noop
    }

    @Override
    public void fadeOut() {
        // noop
    }


    @Override
    public void setDsdPause(Const.DsdPause duration) {
        // noop
    }

    @Override
    public int getBufferedTime() {
        try {
            // Returns the MediaPlayer's audio session id; 0 when released or on
            // IllegalStateException.
            if (mediaPlayer != null) return mediaPlayer.getAudioSessionId();
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "getAudioSessionId IllegalStateException");
        }
        return 0;
    }

    @Override
    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void setClearPhaseMode(Const.ClearPhaseMode mode) {
        // noop
    }

    @Override
    public boolean isPrepared() {
        // Always true here.
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Returns the Cancel result code rather than a session id; the player's id is obtained
        // through getBufferedTime().
        return NativeConst.SpAudioResult.Cancel.getValue();
    }

    public int isPlaying() {
        return minVolume;
    }

    @Override
    public void setAudioSessionId(int audioSessionId) {
        // noop
    }

    @Override
    public void seekTo(int volume) {
        SpLog.debug("StdMediaPlayer", "setVolume volume:" + volume);
        // Sets the system STREAM_MUSIC volume index to the argument; flags 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public int getState() {
        // Returns the STREAM_MUSIC maximum read at construction.
        return maxVolume;
    }

    @Override
    public void stopPlayback() {
        // noop
    }

    @Override
    public void setRepeatCount(int count) {
        // noop
    }

    @Override
    public int getCurrentPosition() {
        try {
            // 0 after release() or when the player state does not allow the query.
            if (mediaPlayer != null) return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "getCurrentPosition IllegalStateException");
        }
        return 0;
    }

    @Override
    public int getDuration() {
        try {
            // 0 after release() or when the player state does not allow the query.
            if (mediaPlayer != null) return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "getDuration IllegalStateException");
        }
        return 0;
    }

    public int getPlayPosition() {
        // Current STREAM_MUSIC volume index.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setDsdMode(Const.DsdMode mode) {
        // noop
    }

    @Override
    public void setFadeCurve(float fadein, float fadeout, int latency) {
        // noop
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "pause IllegalStateException");
        }
    }

    @Override
    public void play() {
        // The effect session is announced before start(), and even when start() throws.
        openAudioSession();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "play IllegalStateException");
        }
    }

    @Override
    public void setNormalizerMode(Const.NormalizerMode mode) {
        // noop
    }


    @Override
    public void release() {
        // Afterwards the player is null, so later calls take their null branches and open()
        // returns CANNOT_OPEN.
        closeAudioSession();
        playItem = new PlayItemInfo();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "release IllegalStateException");
        }
    }

    @Override
    public void reset() {
        // Clearing playItem marks that nothing is loaded.
        synchronized (this) {
            try {
                playItem = new PlayItemInfo();
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
            } catch (IllegalStateException e) {
                SpLog.debug("StdMediaPlayer", "reset IllegalStateException");
            }
        }
    }

    @Override
    public void setPath(String path) {
        // noop
    }

    @Override
    public void setPitch(float volume) {
        float newVolume = volume;

        SpLog.debug("StdMediaPlayer", "setDuckingVolume volume:" + newVolume);
        // Clamp to the range 0.0 - 1.0
        if (newVolume < 0.f) {
            newVolume = 0.f;
        } else if (newVolume > 1.f) {
            newVolume = 1.f;
        }

        // For example 1.5 becomes 1.0 and -0.2 becomes 0.0; the same level goes to both channels.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(newVolume, newVolume);
            }
        } catch (IllegalStateException e) {
            SpLog.debug("StdMediaPlayer", "setDuckingVolume IllegalStateException");
        }
    }

    @Override
    public void setDseeHxMode(Const.DseeHxMode mode) {
        // noop
    }

    @Override
    public void setCrossfadeMode(Const.CrossfadeMode mode) {
        // noop
    }

    @Override
    public boolean isLooping() {
        // Always true; the MediaPlayer's own looping flag is not consulted.
        return true;
    }

    @Override
    public void setPreampLevel(int level) {
        // noop
    }

    @Override
    public void setSoundEffectMode(Const.SoundEffectMode mode) {
        // noop
    }

    @Override
    public void setDsdFilter(Const.DsdFilter filter) {
        // noop
    }

}
