/*
 * Drives a native playback engine through JNI behind the IMediaPlayer interface, mapping several
 * interface methods onto other engine operations: setGain starts fast-forward, setCrossfadeTime
 * starts rewind, setAudioSessionId stops FF/REW, setRepeatCount reports a headset change, and
 * setEqualizerBand and setFadeOutTime set start and end times. Engine callbacks arrive through
 * nativeListener, which advances currentItem from nextItem and forwards completion and errors to
 * the OnChangeListener. playState, together with the headset type, decides whether a pause must
 * drop buffered audio and seek back. A static IzmAudioClient shared by all instances supplies the
 * headset type and receives audio-track metadata.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.media.AudioTrack;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.atomic.AtomicBoolean;

class WmPlayer implements IMediaPlayer {
    private static final String TAG = "WmPlayerJava";
    /**
     * Static, so every WmPlayer binds and unbinds the same client.
     */
    private static IzmAudioClient audioClient = new IzmAudioClient();
    private AgingCounter agingCounter = new AgingCounter();
    private AudioTrack audioTrack;
    private PlayItemInfo currentItem = new PlayItemInfo();
    private int currentHeadset;
    /**
     * While this is set, onCompletion ignores end-of-stream, so the immediate pause and seek
     * inside pauseWithBufferDrop are not reported as a finished track.
     */
    private final AtomicBoolean ignoreEos = new AtomicBoolean(false);
    private OnChangeListener listener;
    @Keep
    private long mNativeInstance;
    /**
     * Filled by onFetchNext and promoted to currentItem by onMoveToNext.
     */
    private PlayItemInfo nextItem = new PlayItemInfo();
    private Const.PlayState playState;
    /**
     * Both states start as PAUSED. savedPlayState is captured by stopPlayback and resumed by
     * setVolume.
     */
    private Const.PlayState savedPlayState = playState = Const.PlayState.PAUSED;
    private final JniWmPlayerListener nativeListener = new JniWmPlayerListener() {
        @Override
        public void onCompletion() {
            SpLog.info(WmPlayer.TAG, "onCompletion mPlayState=" + WmPlayer.this.playState);
            if (WmPlayer.this.ignoreEos.get()) {
                SpLog.info(WmPlayer.TAG, "onCompletion: mIgnoreEos return");
            } else if (WmPlayer.this.playState != Const.PlayState.PAUSED) {
                WmPlayer.this.playState = Const.PlayState.PAUSED;
                WmPlayer.this.notifyCompletedListener();
            }
        }

        @Override
        public void onError(int errorCode) {
            SpLog.info(WmPlayer.TAG, "onError " + errorCode);
            WmPlayer.this.playState = Const.PlayState.PAUSED;
            if (WmPlayer.this.listener != null) {
                WmPlayer.this.listener.onError(WmPlayer.this.toErrorCode(errorCode));
            }
        }

        // Asks the Java listener for the item at the given offset and records its info as
        // nextItem. It returns null when there is no listener, no sequence or no info, though in
        // the last case nextItem has already been overwritten with null.
        @Override
        public IPlayItemSequence onFetchNext(int offset) {
            IPlayItemSequence seq = WmPlayer.this.listener != null ? WmPlayer.this.listener.onFetchNext(offset) : null;
            if (seq == null) {
                return null;
            }
            WmPlayer.this.nextItem = seq.getInfo();
            if (WmPlayer.this.nextItem == null) {
                return null;
            }
            SpLog.info(WmPlayer.TAG, "onFetchNext last=" + seq.getLast() + " id=" + WmPlayer.this.nextItem.mediaId
                    + " mediaId=" + WmPlayer.this.nextItem.sourceId);
            return seq;
        }

        @Override
        public void onMoveToNext() {
            SpLog.info(WmPlayer.TAG, "onMoveToNext");
            // The engine has moved on, so the prefetched item becomes the one whose metadata,
            // duration and codec the rest of the class reads.
            WmPlayer.this.currentItem = WmPlayer.this.nextItem;
            if (WmPlayer.this.listener != null) {
                WmPlayer.this.listener.onMoveToNext();
            }
        }

        @Override
        public void onMqaOutputInfoChanged(long info) {
            SpLog.debug(WmPlayer.TAG, "onMqaOutputInfoChanged");
            audioClient.setAudioTrackMqaDecodeOutputInfo(info);
        }

        @Override
        public void onMqaOutputAudioParam(int initSampleRate, int initBitDepth, int currentSampleRate, int currentBitDepth, int mode) {
            SpLog.debug(WmPlayer.TAG, "onMqaOutputAudioParam");
            // Sends the item's codec and bitrate with the initial MQA rate and depth. The flag
            // after them is fixed to true here, and a mode value of 2 sets the next flag.
            audioClient.setAudioTrackExtraInfo(WmPlayer.this.currentItem.codec, WmPlayer.this.currentItem.isExplicit, WmPlayer.this.currentItem.bitrate, initSampleRate, initBitDepth, true, mode == 2, 1);
        }

        @Override
        public void onSetAudioTrackExtraInfo() {
            SpLog.debug(WmPlayer.TAG, "onSetAudioTrackExtraInfo");
            // An empty title means open() has not accepted an item, so there is no metadata to
            // send.
            if (!TextUtils.isEmpty(WmPlayer.this.currentItem.title)) {
                audioClient.setAudioTrackExtraInfo(WmPlayer.this.currentItem.codec, WmPlayer.this.currentItem.isExplicit, WmPlayer.this.currentItem.bitrate, WmPlayer.this.currentItem.sampleRate, WmPlayer.this.currentItem.bitDepth, false, false, 0);
            }
        }
    };
    private Context context;

    @Keep
    public interface JniWmPlayerListener {
        void onCompletion();

        void onError(int errorCode);

        IPlayItemSequence onFetchNext(int offset);

        void onMoveToNext();

        void onMqaOutputAudioParam(int initSampleRate, int initBitDepth, int currentSampleRate, int currentBitDepth, int mode);

        void onMqaOutputInfoChanged(long info);

        void onSetAudioTrackExtraInfo();
    }

    private native int nativeExit();

    private native int nativeFf();

    private native int nativeGetCurrentPosition();

    private native int nativeGetDuration();

    private native int nativeGetOutputBitsPerSample();

    private native int nativeGetOutputCodec();

    private native int nativeGetOutputSamplesPerSec();

    private native int nativeInit();

    private native int nativeIsFfRewAvailable();

    private native int nativePause();

    private native int nativePauseImmediate();

    private native int nativePlay();

    private native int nativeRegisterListener(JniWmPlayerListener jniWmPlayerListener);

    private native int nativeReset();

    private native int nativeRew();

    private native int nativeSeekTo(int position);

    private native int nativeSetCurrentHeadset(int headset);

    private native int nativeSetDataSource(String path, int formatCode);

    private native int nativeSetDsdFilter(int dsdFilter);

    private native int nativeSetDsdGain(int dsdGain);

    private native int nativeSetEndTime(int time);

    private native int nativeSetStartTime(int time);

    private native int nativeStopFfRew(int i);

    private native int nativeUnregisterListener();

    private native int nativeWaitStreamClosing();

    WmPlayer(Context context) {
        SpLog.debug(TAG, "WmPlayer");
        this.context = context.getApplicationContext();
        // The engine is initialised before binding, because the bind callback runs applyHeadset,
        // which calls into native code.
        nativeInit();
        audioClient.bind(this.context, () -> applyHeadset());
    }

    /**
     * A buffer drop is needed only while not paused and with headset type 0, 1 or -1, except
     * headset 1 with a DSD track. For example, playing on headset 2 returns false, so a plain
     * native pause is used.
     */
    private boolean needsBufferDrop() {
        if (!isMuted()) {
            return false;
        }
        if (this.currentHeadset == 1 && this.currentItem.codec == MediaFile.Codec.DSD) {
            return false;
        }
        if (this.currentHeadset == 0 || this.currentHeadset == 1 || this.currentHeadset == -1) {
            return true;
        }
        return false;
    }

    /**
     * Pauses at once in DROP stop mode, then seeks back by the amount of audio still queued, so
     * resuming does not skip what was dropped. playState itself is left unchanged.
     */
    private void pauseWithBufferDrop() {
        SpLog.info(TAG, "pauseWithBufferDrop");
        this.ignoreEos.set(true);
        Const.PlayState oldState = this.playState;
        audioClient.setAudioTrackStopMode(IzmAudioClient.AudioTrackStopMode.DROP);
        nativePauseImmediate();
        int time = audioClient.getTrackState();
        int nativePosition = nativeGetCurrentPosition();
        int position;
        // Step back over the dropped buffer; during FF/REW it spans ten times as much content
        switch (oldState) {
            case FF:
                position = nativePosition - time * 10;
                break;
            case REW:
                position = time * 10 + nativePosition;
                break;
            default:
                position = nativePosition - time;
                break;
        }
        // With nativePosition 10000 and time 300, FF gives 7000, REW gives 13000 and PLAYING gives
        // 9700. A negative result, such as 200 - 300, is clamped to 0.
        position = clampPosition(position);
        SpLog.info(TAG, "pauseWithBufferDrop: mPlayState=" + this.playState + " nativePosition=" + nativePosition + " time=" + time + " duration=" + nativeGetDuration() + " newPosition=" + position);
        nativeSeekTo(position);
        this.ignoreEos.set(false);
        SpLog.info(TAG, "pauseWithBufferDrop end");
    }

    /**
     * PAUSED, or any other state, is left as is and nothing is started.
     */
    private void resumeState(Const.PlayState oldState) {
        switch (oldState) {
            case FF:
                nativeFf();
                return;
            case REW:
                nativeRew();
                return;
            case PLAYING:
                nativePlay();
                return;
            default:
                return;
        }
    }

    private int clampPosition(int position) {
        if (position < 0) {
            return 0;
        }
        return position;
    }

    /**
     * True when the engine reports FF/REW as available. The FF, REW and stop-FF/REW entry points
     * do nothing otherwise.
     */
    public boolean isSourceDirect() {
        return nativeIsFfRewAvailable() != 0;
    }

    @Override
    public void setSourceDirect(Const.SourceDirect flag) {
    }

    @Override
    public boolean isCrossfadeActive() {
        return false;
    }

    @Override
    public void reset() {
        SpLog.info(TAG, "reset");
        synchronized (this) {
            this.currentItem = new PlayItemInfo();
            this.playState = Const.PlayState.PAUSED;
            nativeReset();
        }
    }

    @Override
    public void release() {
        SpLog.debug(TAG, "release");
        audioClient.unbind(this.context);
        this.context = null;
        nativeExit();
    }

    /**
     * InvalidFormat and NotSupported both map to MEDIA_ERROR_UNSUPPORTED. Any result without its
     * own case becomes OTHER_ERROR.
     */
    private Const.Error toErrorCode(int errorCode) {
        Const.Error error = Const.Error.OTHER_ERROR;
        switch (NativeConst.SpAudioResult.fromValue(errorCode)) {
            case InvalidFormat:
            case NotSupported:
                error = Const.Error.MEDIA_ERROR_UNSUPPORTED;
                break;
            case CannotOpen:
                error = Const.Error.MEDIA_ERROR_CANNOT_OPEN;
                break;
            case FileNotFound:
                error = Const.Error.MEDIA_ERROR_FILE_NOT_FOUND;
                break;
            case AudioTrackDeadObject:
                error = Const.Error.AUDIOTRACK_DEAD_OBJECT;
                break;
            default:
                break;
        }
        SpLog.debug(TAG, "getErrorCode errorCode:" + errorCode + " error:" + error);
        return error;
    }

    @Override
    public Const.Error open(PlayItemInfo item) {
        SpLog.info(TAG, "setDataSource id=" + item.mediaId + " mediaId=" + item.sourceId);
        // The item's title is what is passed to the engine as the file path, so an empty one
        // cannot be opened.
        if (TextUtils.isEmpty(item.title)) {
            SpLog.debug(TAG, "setDataSource path is null");
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        }
        this.playState = Const.PlayState.PAUSED;
        // The current headset is pushed to the engine before the source is set.
        nativeSetCurrentHeadset(audioClient.getCurrentHeadset());
        int result = nativeSetDataSource(item.title, item.format.getCode());
        if (result != 0) {
            return toErrorCode(result);
        }
        // currentItem changes only on success. After a failed open, the previous item's metadata
        // is still reported.
        this.currentItem = item;
        return Const.Error.SUCCESS;
    }

    /**
     * Stops fast-forward or rewind and leaves playState as PLAYING; the argument goes to
     * nativeStopFfRew. With a buffer drop, the seek-back happens before the stop, and play()
     * restarts normal playback if FF or REW was active.
     */
    @Override
    public void setAudioSessionId(int sessionId) {
        SpLog.info(TAG, "stopFfRew");
        if (isSourceDirect()) {
            if (needsBufferDrop()) {
                Const.PlayState oldState = this.playState;
                pauseWithBufferDrop();
                nativeStopFfRew(sessionId);
                if (oldState == Const.PlayState.FF || oldState == Const.PlayState.REW) {
                    play();
                }
            } else {
                // On headset 2, stopping a rewind may raise end-of-stream, so it is suppressed
                // until the stop returns.
                if (this.currentHeadset == 2 && this.playState == Const.PlayState.REW) {
                    this.ignoreEos.set(true);
                }
                nativeStopFfRew(sessionId);
                this.ignoreEos.set(false);
            }
            this.playState = Const.PlayState.PLAYING;
        }
    }

    @Override
    public void setChannelMap(int[] channels) {
    }

    /**
     * Records a new headset type and keeps the aging counter in step with it. Switching to 2, or
     * between 0 and 1, closes the running timing period and restarts timing while not paused. For
     * example, 0 to 1 while playing restarts timing, whereas -1 to 0 only updates the type.
     */
    @Override
    public void setRepeatCount(int count) {
        SpLog.debug(TAG, "onCurrentHeadsetChanged " + count);
        this.currentHeadset = count;
        int old = this.agingCounter.getHeadsetType();
        if (count != old) {
            if (count == 2 || ((old == 0 && count == 1) || (old == 1 && count == 0))) {
                this.agingCounter.stopTiming(this.context);
                this.agingCounter.setHeadsetType(count);
                if (isMuted()) {
                    this.agingCounter.startTiming();
                    return;
                }
                return;
            }
            this.agingCounter.setHeadsetType(count);
        }
    }

    @Override
    public void setFadeInTime(int time) {
    }

    /**
     * Passes the time to the engine as the end time.
     */
    @Override
    public void setFadeOutTime(int time) {
        nativeSetEndTime(time);
    }

    @Override
    public void setCrossfadeMode(Const.CrossfadeMode mode) {
    }

    /**
     * Starts rewind from the current position; the time is used as a seek target only when a
     * buffer drop occurs first. Timing starts and, on headset 2, an AudioTrack is created.
     */
    @Override
    public void setCrossfadeTime(int time) {
        SpLog.info(TAG, "rew");
        if (isSourceDirect()) {
            if (needsBufferDrop()) {
                pauseWithBufferDrop();
                nativeSeekTo(time);
            }
            nativeRew();
            this.playState = Const.PlayState.REW;
            this.agingCounter.startTiming();
            startAudioTrack();
        }
    }

    @Override
    public int getCurrentPosition() {
        return nativeGetCurrentPosition();
    }

    @Override
    public int getBufferedTime() {
        return 0;
    }

    @Override
    public int getDuration() {
        // currentItem can be null after onMoveToNext promotes a nextItem stored from a sequence
        // with no info, and that case yields 0.
        return this.currentItem == null ? 0 : this.currentItem.duration;
    }

    public int getPlayPosition() {
        return 0;
    }

    @Override
    public PlayItemInfo getPlayItemInfo() {
        return this.currentItem;
    }

    @Override
    public int getState() {
        return 0;
    }

    public int getLatency() {
        return 0;
    }

    /**
     * Stores the Java listener and registers nativeListener with the engine, so callbacks start
     * flowing only after this call.
     */
    @Override
    public void setOnChangeListener(OnChangeListener listener) {
        SpLog.debug(TAG, "registerListener");
        this.listener = listener;
        nativeRegisterListener(this.nativeListener);
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    /**
     * Clears the Java listener and unregisters nativeListener from the engine.
     */
    @Override
    public void prepareNext() {
        SpLog.debug(TAG, "unregisterListener");
        this.listener = null;
        nativeUnregisterListener();
    }

    @Override
    public int getAudioSessionId() {
        // Returns the numeric value of SpAudioResult.Cancel.
        return NativeConst.SpAudioResult.Cancel.getValue();
    }

    /**
     * Only headset 2 gets an AudioTrack from MediaButtonControl. Any previous track is released
     * first, so repeated calls do not stack tracks.
     */
    private void startAudioTrack() {
        if (this.currentHeadset == 2) {
            SpLog.debug(TAG, "startAudioTrack");
            MediaButtonControl.releaseAudioTrack(this.audioTrack);
            this.audioTrack = MediaButtonControl.createAudioTrack();
        }
    }

    private void stopAudioTrack() {
        if (this.audioTrack != null) {
            SpLog.debug(TAG, "stopAudioTrack");
            MediaButtonControl.releaseAudioTrack(this.audioTrack);
            this.audioTrack = null;
        }
    }

    /**
     * True whenever playState is not PAUSED, that is, during PLAYING, FF or REW.
     */
    @Override
    public boolean isMuted() {
        return this.playState != Const.PlayState.PAUSED;
    }

    /**
     * When a buffer drop is needed, the seek happens between the drop and restoring the previous
     * PLAYING, FF or REW mode. onPrepared is reported to the listener on both paths.
     */
    @Override
    public void setSeekPosition(int position) {
        SpLog.info(TAG, "seekTo position:" + position);
        if (needsBufferDrop()) {
            Const.PlayState oldState = this.playState;
            pauseWithBufferDrop();
            nativeSeekTo(position);
            resumeState(oldState);
        } else {
            nativeSeekTo(position);
        }
        if (this.listener != null) {
            this.listener.onPrepared();
        }
    }

    public void setOutputInhibitDuration(int duration) {
    }

    @Override
    public void setClearPhaseMode(Const.ClearPhaseMode mode) {
    }

    /**
     * Passes the value to the engine as the start time.
     */
    @Override
    public void setEqualizerBand(int band) {
        nativeSetStartTime(band);
    }

    @Override
    public void setFadeCurve(float outCurve, float inCurve, int layer) {
    }

    @Override
    public void setDsdGain(Const.DsdGain dsdGain) {
        nativeSetDsdGain(dsdGain.getValue());
    }

    @Override
    public void setDsdMode(Const.DsdMode dsdMode) {
    }

    @Override
    public void setDsdPause(Const.DsdPause dsdPause) {
    }

    /**
     * Seeks to the value and resumes the state saved by stopPlayback, so the two are used as a
     * pair. After pause(), the saved state is PAUSED and nothing restarts.
     */
    @Override
    public void setVolume(int value) {
        nativeSeekTo(value);
        resumeState(this.savedPlayState);
    }

    @Override
    public void setVptMode(Const.VptMode vptMode) {
    }

    @Override
    public OutputFormatInfo getOutputFormatInfo() {
        OutputFormatInfo info = new OutputFormatInfo();
        info.codec = OutputFormatInfo.Codec.fromCode(nativeGetOutputCodec());
        info.sampleRate = nativeGetOutputSamplesPerSec();
        info.bitDepth = nativeGetOutputBitsPerSample();
        return info;
    }

    @Override
    public InputFormatInfo getInputFormatInfo() {
        return null;
    }

    @Override
    public void setSoundEffectMode(Const.SoundEffectMode soundEffectMode) {
    }

    @Override
    public void skipToNext() {
        this.agingCounter.stopTiming(this.context);
    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void fadeOut() {
    }

    @Override
    public void setNormalizerMode(Const.NormalizerMode mode) {
    }

    @Override
    public void setPath(String path) {
    }

    /**
     * Starts fast-forward, mirroring setCrossfadeTime: the gain is a seek target only after a
     * buffer drop, then FF, timing and the headset-2 AudioTrack start.
     */
    @Override
    public void setGain(int gain) {
        SpLog.info(TAG, "ff");
        if (isSourceDirect()) {
            if (needsBufferDrop()) {
                pauseWithBufferDrop();
                nativeSeekTo(gain);
            }
            nativeFf();
            this.playState = Const.PlayState.FF;
            this.agingCounter.startTiming();
            startAudioTrack();
        }
    }

    public void setSpeed(float speed) {
    }

    @Override
    public void seekTo(int ms) {
    }

    /**
     * Saves the current state for a later setVolume, drops buffered audio, then waits for the
     * native stream to close.
     */
    @Override
    public void stopPlayback() {
        this.savedPlayState = this.playState;
        pauseWithBufferDrop();
        nativeWaitStreamClosing();
    }

    @Override
    public void pause() {
        // needsBufferDrop must run before playState becomes PAUSED, since it returns false once
        // paused.
        if (needsBufferDrop()) {
            pauseWithBufferDrop();
        } else {
            nativePause();
        }
        // Resetting the saved state as well stops a later setVolume from resuming playback.
        this.savedPlayState = Const.PlayState.PAUSED;
        this.playState = this.savedPlayState;
        this.agingCounter.stopTiming(this.context);
        stopAudioTrack();
    }

    /**
     * Starts native playback unconditionally; the FF/REW availability check that guards setGain
     * and setCrossfadeTime does not apply here.
     */
    @Override
    public void play() {
        SpLog.info(TAG, "play");
        nativePlay();
        this.playState = Const.PlayState.PLAYING;
        this.agingCounter.startTiming();
        startAudioTrack();
    }

    @Override
    public void setDseeHxMode(Const.DseeHxMode dseeHxMode) {
    }

    @Override
    public void setPreampLevel(int sourceIndex) {
    }

    @Override
    public void setBalance(int balance) {
    }

    @Override
    public void setDsdFilter(Const.DsdFilter dsdFilter) {
        nativeSetDsdFilter(dsdFilter.getValue());
    }

    private void notifyCompletedListener() {
        this.agingCounter.stopTiming(this.context);
        if (this.listener != null) {
            this.listener.onCompletion();
        }
    }

    /**
     * release() nulls the context, so a bind callback arriving afterwards does nothing. Otherwise
     * it waits for the stream to close before reading the new headset type.
     */
    private void applyHeadset() {
        if (this.context != null) {
            nativeWaitStreamClosing();
            this.currentHeadset = audioClient.getCurrentHeadset();
            this.agingCounter.setHeadsetType(this.currentHeadset);
        }
    }
}
