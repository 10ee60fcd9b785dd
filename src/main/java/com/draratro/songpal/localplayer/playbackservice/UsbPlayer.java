/*
 * Implements IMediaPlayer on a native USB audio engine. The constructor sets up the engine and
 * creates a UsbControl, and controlListener turns that control's device, play, pause and volume
 * requests into native calls. jniListener receives native playback events and forwards them to the
 * registered OnChangeListener. setOnChangeListener registers jniListener with the engine and
 * prepareNext unregisters it. Position and duration are cached on pause and served while not
 * playing.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.draratro.songpal.util.SpLog;

class UsbPlayer implements IMediaPlayer {
    // リスナーとしてのインターフェース
    @Keep
    interface JniUsbPlayerListener {
        void onError(int errorCode);

        void onCompletion();

        void onDsdZeroCompletion();

        void onMoveToNext();

        IPlayItemSequence onFetchNext(int offset);

        MediaCodecSourceInterface requestMediaCodecInterface();

        void releaseMediaCodecInterface(final int sourceId);
    }

    private OnChangeListener listener;

    /**
     * Item currently playing; replaced by open, reset and onMoveToNext.
     */
    private PlayItemInfo currentItem = new PlayItemInfo();
    /**
     * Item returned by the last onFetchNext, promoted to currentItem on onMoveToNext.
     */
    private PlayItemInfo nextItem = new PlayItemInfo();
    /**
     * Cached position and duration in the native getters' units, served while control is not
     * playing.
     */
    private int position;
    private int duration;
    /**
     * Defaults to STOP; skipToNext stops native output only in that mode.
     */
    private Const.DsdPause dsdPause = Const.DsdPause.STOP;

    /**
     * Lends media codec sources to native code on request; native code returns them by source id.
     */
    private final MediaCodecSourcePool codecPool = new MediaCodecSourcePool();

    private UsbPlayer.JniUsbPlayerListener jniListener = new UsbPlayer.JniUsbPlayerListener() {
        @Override
        public void onError(int errorCode) {
            SpLog.debug("UsbPlayer", "onError " + errorCode);
            // The playing flag is cleared before the listener hears of the error, so the listener
            // sees the player as stopped.
            control.setPlaying(false);
            if (listener != null) {
                listener.onError(toPlayerError(errorCode));
            }
        }

        @Override
        public void onCompletion() {
            SpLog.debug("UsbPlayer", "onCompletion mListener=" + listener);
            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public void onDsdZeroCompletion() {
            SpLog.debug("UsbPlayer", "onDsdZeroCompletion");
            if (listener != null) {
                listener.onDsdZeroCompletion();
            }
        }

        @Override
        public void onMoveToNext() {
            SpLog.debug("UsbPlayer", "onMoveToNext");
            // Promotes the item recorded by the most recent onFetchNext; without one, nextItem is
            // still the initial empty PlayItemInfo.
            currentItem = nextItem;
            if (listener != null) {
                listener.onMoveToNext();
            }
        }

        @Override
        public IPlayItemSequence onFetchNext(int offset) {
            SpLog.debug("UsbPlayer", "onFetchNext");
            // With no listener, the engine gets null and nextItem is left unchanged.
            if (listener == null) {
                return null;
            }
            IPlayItemSequence next = listener.onFetchNext(offset);
            nextItem = next.getInfo();
            return next;
        }

        @Override
        public MediaCodecSourceInterface requestMediaCodecInterface() {
            return codecPool.requestSource();
        }

        @Override
        public void releaseMediaCodecInterface(int sourceId) {
            codecPool.releaseSource(sourceId);
        }
    };

    private final UsbControl.IListener controlListener = new UsbControl.IListener() {
        @Override
        public int closeDevice() {
            return nativeCloseDevice();
        }

        @Override
        public int exitDevice() {
            return nativeExit();
        }

        @Override
        public int resetDevice() {
            return nativeReset();
        }

        @Override
        public void saveState() {
            // 現在位置を保持
            position = nativeGetCurrentPosition();
            duration = nativeGetDuration();
        }

        @Override
        public void resetPosition() {
            position = 0;
            duration = 0;
        }

        @Override
        public int getSavedVolume() {
            return 0;
        }

        @Override
        public int openDevice(String deviceName, int fd) {
            return nativeOpenDevice(deviceName, fd);
        }

        @Override
        public void onPlayingChanged(boolean playing) {
            // do nothing
        }

        @Override
        public void onPermissionRequest(UsbControl.UsbPermissionAction action) {
            if (listener != null) {
                listener.onUsbPermissionAction(action);
            }
        }

        @Override
        public int setVolume(int vol) {
            return nativeSetVolume(vol);
        }

        @Override
        public int startPlay() {
            return nativePlay();
        }

        @Override
        public int pausePlay() {
            return nativePause();
        }

        @Override
        public void seekToSavedPosition() {
            // 再生位置を設定
            if (position > 0) {
                nativeSeekTo(position);
            }
        }

        @Override
        public int isVolumeAvailable() {
            return nativeIsVolumeAvailable();
        }


        @Override
        public void notifyDacBusy() {
            if (listener != null) {
                // Open failures in UsbControl.play reach the listener as USB_DAC_BUSY.
                listener.onError(Const.Error.USB_DAC_BUSY);
            }
        }
    };

    private UsbControl control;

    UsbPlayer(Context context) {
        SpLog.debug("UsbPlayer", "constructor");

        // Native setup happens before UsbControl is created; the action string is the one
        // UsbControl puts in its permission intent, and true gives the control a UsbVolume.
        nativeInit(Build.VERSION.SDK_INT, context.getAssets());
        nativeSetDopMode(0);

        control = new UsbControl(
                context,
                "com.draratro.songpal.localplayer.playbackservice.usbplayer.USB_PERMISSION",
                true,
                controlListener);
    }

    @Override
    public void setDseeHxMode(Const.DseeHxMode mode) {
        nativeSetDseeHxMode(mode.getValue());
    }

    @Override
    public void skipToNext() {
        SpLog.debug("UsbPlayer", "stopOutput");
        // Output is stopped only when dsdPause is STOP, its default.
        if (dsdPause == Const.DsdPause.STOP) {
            nativeStopOutput();
        }
    }

    @Override
    public void setSourceDirect(Const.SourceDirect sourceDirect) {
        nativeSetSourceDirect(sourceDirect.getValue());
    }

    public boolean isSourceDirect() {
        // A non-zero nativeIsFfRewAvailable result counts as true; setAudioSessionId, setGain and
        // setCrossfadeTime act only then.
        return nativeIsFfRewAvailable() != 0;
    }

    @Override
    public PlayItemInfo getPlayItemInfo() {
        return currentItem;
    }

    @Override
    public void setSeekPosition(int posMillis) {
        // Stored as well as sent, so getCurrentPosition reports it while not playing and the next
        // play seeks there again.
        position = posMillis;
        nativeSeekTo(posMillis);
        if (this.listener != null) {
            this.listener.onPrepared();
        }
    }

    @Override
    public void prepareNext() {
        SpLog.debug("UsbPlayer", "unregisterListener");

        // After this, jniListener callbacks find no listener and drop their events, and
        // onFetchNext returns null.
        listener = null;
        nativeUnregisterListener();
    }

    @Override
    public boolean isCrossfadeActive() {
        return nativeIsDsdZeroSending() != 0;
    }

    @Override
    public void setFadeInTime(int millis) {
        nativeSetCrossfadePrepareTime(millis);
    }

    @Override
    public void setFadeOutTime(int millis) {
        nativeSetEndTime(millis);
    }

    @Override
    public void setVptMode(Const.VptMode vptMode) {
        nativeSetVptMode(vptMode.getValue());
    }

    @Override
    public OutputFormatInfo getOutputFormatInfo() {
        // Builds a new snapshot from three native getters on each call.
        OutputFormatInfo output = new OutputFormatInfo();
        output.codec = OutputFormatInfo.Codec.fromCode(nativeGetOutputCodec());
        output.sampleRate = nativeGetOutputSamplesPerSec();
        output.bitDepth = nativeGetOutputBitsPerSample();
        return output;
    }

    @Override
    public InputFormatInfo getInputFormatInfo() {
        // No input format information is provided; callers get null.
        return null;
    }

    @Override
    public int getAudioSessionId() {
        return nativeFadeOutImmediate();
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        // Runs only when the native side reports non-zero from nativeIsFfRewAvailable, and marks
        // control as playing without going through UsbControl.play.
        if (isSourceDirect()) {
            nativeStopFfRew(sessionId);
            control.setPlaying(true);
        }
    }

    @Override
    public void setRepeatCount(int repeatCount) {
        // do nothing.
    }

    @Override
    public void setPreampLevel(int level) {
        nativeSetFadeOutStartTime(level);
    }

    @Override
    public void setEqualizerBand(int band) {
        nativeSetStartTime(band);
    }

    @Override
    public void setChannelMap(int[] channels) {
        nativeSetEqParam(channels);
    }

    @Override
    public void setPath(String path) {
        nativeSetClearPhaseCoefPath(path);
    }

    @Override
    public void setSoundEffectMode(Const.SoundEffectMode mode) {
        // do nothing.
    }

    @Override
    public void setNormalizerMode(Const.NormalizerMode mode) {
        nativeSetNormalizerMode(mode.getValue());
    }

    @Override
    public void setCrossfadeMode(Const.CrossfadeMode crossfadeMode) {
        nativeSetCrossfadeMode(crossfadeMode.getValue());
    }

    @Override
    public void setDsdFilter(Const.DsdFilter filter) {
        nativeSetDsdFilter(filter.getValue());
    }

    @Override
    public void setDsdPause(Const.DsdPause dsdPause) {
        this.dsdPause = dsdPause;
        nativeSetDsdPause(dsdPause.getValue());
    }

    @Override
    public void setClearPhaseMode(Const.ClearPhaseMode mode) {
        nativeSetClearPhaseMode(mode.getValue());
    }

    @Override
    public void setDsdMode(Const.DsdMode dsdMode) {
        SpLog.debug("UsbPlayer", "setDsdMode dsdMode=" + dsdMode);
        nativeSetDsdMode(dsdMode.getValue());
    }

    @Override
    public void setVolume(int leftVolume) {
        // do nothing.
    }

    @Override
    public void setGain(int gain) {
        // Guarded like setAudioSessionId; control is marked playing directly, and its
        // onPlayingChanged callback does nothing here.
        if (isSourceDirect()) {
            nativeFf();
            control.setPlaying(true);
        }
    }

    @Override
    public void setPitch(float pitch) {
        // do nothing.
    }

    @Override
    public void setDsdGain(Const.DsdGain dsdGain) {
        nativeSetDsdGain(dsdGain.getValue());
    }

    @Override
    public void setBalance(int balance) {
        nativeSetCrossfadeTime(balance);
    }

    @Override
    public void setCrossfadeTime(int millis) {
        if (isSourceDirect()) {
            nativeRew();
            control.setPlaying(true);
        }
    }

    @Override
    public void setSpeed(int speed) {
        nativeSetFadeOutEndTime(speed);
    }

    @Override
    public void setFadeCurve(float startLevel, float endLevel, int millsec) {
        nativeSetSpeed(startLevel, endLevel, millsec);
    }

    @Override
    public boolean isMuted() {
        return control.isPlaying();
    }

    @Override
    public void fadeOut() {
        // Drops the USB connection if the device is not interactive; otherwise nothing happens.
        control.resetIfNotInteractive();
    }

    @Override
    public int getBufferedTime() {
        return 0;
    }

    @Override
    public void release() {
        SpLog.debug("UsbPlayer", "release");

        if (control != null) {
            // control becomes null, so a later release call does nothing.
            control.release();
            control = null;
        }
    }

    @Override
    public void setOnChangeListener(OnChangeListener listener) {
        SpLog.debug("UsbPlayer", "registerListener");

        this.listener = listener;
        // The Java listener is set before native registration, so the earliest native events
        // already find it.
        nativeRegisterListener(jniListener);
    }

    @Override
    public boolean isLooping() {
        return control.isVolumeAvailable();
    }

    @Override
    public int getCurrentPosition() {
        // Live native values while playing; otherwise the values cached by pause, setSeekPosition,
        // open or reset.
        return control.isPlaying() ? nativeGetCurrentPosition() : position;
    }

    @Override
    public int getDuration() {
        return control.isPlaying() ? nativeGetDuration() : duration;
    }

    public int getPlayPosition() {
        // Reports UsbVolume's current volume, or 0 without one.
        return control.getVolumeLevel();
    }

    @Override
    public boolean initialize() {
        SpLog.debug("UsbPlayer", "initialize");
        return control.initialize();
    }

    public int isPlaying() {
        // Reports UsbVolume's maximum volume, or 0 without one.
        return control.getVolumeMax();
    }

    @Override
    public void seekTo(int timeMillis) {
        SpLog.debug("UsbPlayer", "setVolume " + timeMillis);
        // The value goes to UsbControl.setVolume, which ignores it when no UsbVolume exists.
        control.setVolume(timeMillis);
    }

    @Override
    public int getState() {
        // Reports UsbVolume's stored volume, or 0 without one.
        return control.getVolumeMin();
    }

    @Override
    public void play() {
        SpLog.debug("UsbPlayer", "play");
        // The boolean result is discarded; busy-DAC failures surface as listener errors and
        // missing permission as onUsbPermissionAction, while a missing device gives no callback.
        control.play();
    }

    @Override
    public void pause() {
        SpLog.debug("UsbPlayer", "pause");
        control.pause();
    }

    @Override
    public void stopPlayback() {
        // do nothing.
    }

    @Override
    public void reset() {
        // Synchronized on this player. pause saves the position first, but the cache is zeroed
        // below, and the USB connection stays open while only the native playback state is reset.
        synchronized (this) {
            SpLog.debug("UsbPlayer", "reset");

            if (control.isPlaying()) {
                pause();
            }

            currentItem = new PlayItemInfo();
            control.setPlaying(false);

            position = 0;
            duration = 0;

            nativeReset();
        }
    }

    @Override
    public Const.Error open(PlayItemInfo item) {
        SpLog.debug("UsbPlayer", "setDataSource " + item.title);

        // An empty or null title is rejected before any state changes; otherwise the title is the
        // path given to native code.
        if (TextUtils.isEmpty(item.title)) {
            SpLog.debug("UsbPlayer", "setDataSource path is null");
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        }

        this.currentItem = item;
        position = 0;
        duration = 0;

        // currentItem and the cache are already updated even if this fails; for example, a native
        // FileNotFound result becomes MEDIA_ERROR_FILE_NOT_FOUND, and 0 becomes SUCCESS.
        int native_err = nativeSetDataSource(item.title, item.format.getCode());
        return (native_err != 0) ? toPlayerError(native_err)
                : Const.Error.SUCCESS;
    }

    UsbControl.UsbPermissionAction getPermissionAction() {
        return control.getPermissionAction();
    }

    private static Const.Error toPlayerError(int native_err) {
        // Results outside the listed cases map to OTHER_ERROR.
        switch (NativeConst.SpAudioResult.fromValue(native_err)) {
            case NotSupported:
            case InvalidFormat:
                return Const.Error.MEDIA_ERROR_UNSUPPORTED;
            case FileNotFound:
                return Const.Error.MEDIA_ERROR_FILE_NOT_FOUND;
            case CannotOpen:
                return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
            case UsbDacNotSupported:
                return Const.Error.USB_DAC_NOT_SUPPORTED;
            case UsbDacNotFound:
                return Const.Error.USB_DAC_NOT_FOUND;
            default:
                return Const.Error.OTHER_ERROR;
        }
    }

    private native int nativeGetOutputCodec();

    private native int nativeGetOutputSamplesPerSec();

    private native int nativeGetOutputBitsPerSample();

    /**
     * 初期化
     *
     * @param osver         OSバージョン
     * @param assetManager  アセット
     * @return
     */
    private native int nativeInit(int osver, AssetManager assetManager);

    /**
     * 開放
     *
     * @return
     */
    private native int nativeExit();

    /**
     * ソースデータに関する設定
     *
     * @param path      パス
     * @param audioType オーディオタイプ
     * @return
     */
    private native int nativeSetDataSource(String path, int audioType);

    private native int nativeSetSourceDirect(int sourceDirect);

    /**
     * 再生
     *
     * @return
     */
    private native int nativePlay();

    /**
     * ポーズ
     *
     * @return
     */
    private native int nativePause();

    /**
     * 指定した位置へのSEEK
     *
     * @param sec 位置
     * @return
     */
    private native int nativeSeekTo(int sec);

    /**
     * リセット
     *
     * @return
     */
    private native int nativeReset();

    /**
     * 現在位置
     *
     * @return
     */
    private native int nativeGetCurrentPosition();

    /**
     * 再生時間
     *
     * @return
     */
    private native int nativeGetDuration();

    private native int nativeIsVolumeAvailable();

    // イコライザ/ボリューム設定
    private native int nativeSetEqParam(int[] param);

    private native int nativeSetVolume(int vol);

    // DSP設定
    private native int nativeSetDopMode(int type);

    private native int nativeSetDsdMode(int type);

    private native int nativeSetClearPhaseMode(int type);

    private native int nativeSetClearPhaseCoefPath(String path);

    private native int nativeSetVptMode(int type);

    private native int nativeSetDsdFilter(int type);

    private native int nativeSetDsdPause(int type);

    private native int nativeSetNormalizerMode(int type);

    private native int nativeSetDsdGain(int type);

    /**
     * Receives jniListener from setOnChangeListener; prepareNext undoes it through
     * nativeUnregisterListener.
     */
    private native int nativeRegisterListener(JniUsbPlayerListener listener);

    /**
     * USBデバイスオープン
     *
     * @param path      パス
     * @param device_fd ファイルディスクリプタ
     * @return
     */
    private native int nativeOpenDevice(String path, int device_fd);

    /**
     * USBデバイスクローズ
     *
     * @return
     */
    private native int nativeCloseDevice();

    private native int nativeSetCrossfadeTime(int time);

    private native int nativeSetCrossfadePrepareTime(int time);

    private native int nativeSetCrossfadeMode(int mode);

    private native int nativeUnregisterListener();

    private native int nativeIsDsdZeroSending();

    private native int nativeFadeOutImmediate();

    private native int nativeSetStartTime(int sec);

    private native int nativeSetEndTime(int sec);

    private native int nativeSetFadeOutStartTime(int sec);

    private native int nativeSetFadeOutEndTime(int ms);

    private native int nativeSetSpeed(float x0, float y0, int elapsed);

    private native int nativeSetDseeHxMode(int type);

    private native int nativeFf();

    private native int nativeRew();

    private native int nativeIsFfRewAvailable();

    private native int nativeStopFfRew(int id);

    private native int nativeStopOutput();

}
