/*
 * Plays local audio files through a native decoding engine whose PCM output is pushed into an
 * Android AudioTrack. open() passes the file path and the wanted sample format to the native side,
 * then reads back the actual sample rate, channel count and encoding, stores them and builds an
 * AudioTrack from them. play, fastForward, rewind and stopFfRew rebuild the track from those
 * stored values when pause has released it. The native engine calls back through
 * mJniPhonePlayerListener to get a direct ByteBuffer, to write filled chunks into the track, and
 * to report completion, errors, crossfade and next-item events, which are forwarded to the
 * OnChangeListener. The mIsPlaying flag decides whether completion and error callbacks reach that
 * listener.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.util.SpLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PhonePlayer implements IMediaPlayer {
    private static final String TAG = "PhonePlayerJava";

    /**
     * Item whose data is loaded now; open() and onMoveToNext replace it, and reset() swaps in an
     * empty one.
     */
    private PlayItemInfo mCurrentPlayItemInfo = new PlayItemInfo();
    /**
     * Item the native side fetched in advance through onFetchNext; onMoveToNext promotes it to the
     * current item.
     */
    private PlayItemInfo mNextPlayItemInfo = new PlayItemInfo();

    private AudioTrack mAudioTrack;
    /**
     * Filled from the STREAM_MUSIC maximum in the constructor; stays 0 when no AudioManager is
     * available.
     */
    private int mMaxVolume = 0;
    private int mMinVolume = 0;
    /**
     * Format of the last successful open(); prepareAudioTrack reuses these to rebuild the track
     * after pause() released it.
     */
    private int mChannelConfig;
    private int mBitrate = -1;
    private int mAudioFormat;
    private int mSamplingRate;
    /**
     * Direct buffer that the native side fills; write() always reads from its start, and it is
     * null after releaseByteBuffer, which makes write() do nothing.
     */
    private ByteBuffer mInputBuffer;
    /**
     * Last clamped track volume, applied again to every newly built AudioTrack so that a rebuild
     * keeps the level.
     */
    private float mLeftVolume = 1f;

    /**
     * Set only after play, fastForward, rewind or stopFfRew start the track; cleared by pause,
     * reset, open, prepare failures and the completion and error callbacks.
     */
    private boolean mIsPlaying = false;

    @Nullable
    private OnChangeListener mOnChangeListener;
    /**
     * Hands out MediaCodecSourceInterface instances to the native engine and takes them back by
     * instance id.
     */
    private final MediaCodecSourcePool mPool = new MediaCodecSourcePool();
    private final AudioManager mAudioManager;

    /**
     * Native entry points. Apart from nativeSetDataSource and the getters, the int status they
     * return is not checked by the callers below.
     */
    @SuppressWarnings("SameParameterValue")
    private native int nativeSetVptMode(int mode);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetEqParam(int[] value);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetMaxSamplingRate(int rate);

    @SuppressWarnings({"SameParameterValue"})
    private native int nativeSetAudioFormat(int type);
    private native int nativeGetAudioFormat();

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetCrossfadeTime(int time);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetCrossfadePrepareTime(int time);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetFadeOutEndTime(int time);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetEndTime(int time);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetFadeOutStartTime(int time);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetStartTime(int time);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetSpeed(float speed, float pitch, int mode);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetDataSource(String path, int format);

    private native int nativeFadeOutImmediate();

    private native int nativeSetOutputBufferSize(int bytes);

    private native int nativeGetOutputCodec();

    private native int nativeGetOutputSamplesPerSec();

    private native int nativeGetOutputBitsPerSample();

    private native int nativeGetSamplingRate();

    private native int nativeGetChannels();

    private native int nativeIsFfRewAvailable();

    private native int nativeGetDuration();

    private native int nativeGetCurrentPosition();

    @SuppressWarnings("SameParameterValue")
    private native int nativeSeekTo(int position);

    private native int nativeReset();

    private native int nativePlay();

    private native int nativePause();

    private native int nativeFf();

    private native int nativeRew();

    @SuppressWarnings("SameParameterValue")
    private native int nativeStopFfRew(int position);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetSourceDirect(int isOn);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetDsdFilter(int type);

    private native int nativeInit(AssetManager am);

    @SuppressWarnings("UnusedReturnValue")
    private native int nativeRegisterListener(JniPhonePlayerListener listener);

    private native int nativeExit();

    @SuppressWarnings("UnusedReturnValue")
    private native int nativeSetDsdGain(int gain);

    @SuppressWarnings("SameParameterValue")
    private native int nativeSetSoundEffect(int mode);

    private native int nativeUnregisterListener();
    @SuppressWarnings("SameParameterValue")
    private native int nativeSetCrossfadeMode(int mode);
    @SuppressWarnings("SameParameterValue")
    private native int nativeSetDseeHxMode(int mode);
    @SuppressWarnings("SameParameterValue")
    private native int nativeSetClearPhaseCoefPath(String path);
    @SuppressWarnings("SameParameterValue")
    private native int nativeSetClearPhaseMode(int mode);
    @SuppressWarnings("SameParameterValue")
    private native int nativeSetNormalizerMode(int mode);

    /**
     * The native engine is initialised once per instance with the app's AssetManager; release()
     * shuts it down through nativeExit.
     */
    PhonePlayer(@NonNull final Context context) {
        SpLog.debug(TAG, "PhonePlayer");
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        nativeInit(context.getAssets());
    }


    @Override
    public void setOnChangeListener(@Nullable final OnChangeListener onChangeListener) {
        SpLog.debug(TAG, "registerListener");
        mOnChangeListener = onChangeListener;
        // The inner JNI listener is registered even when the argument is null, so native callbacks
        // still arrive and are simply not forwarded.
        nativeRegisterListener(mJniPhonePlayerListener);
    }

    @Override
    public void setVptMode(final Const.VptMode mode) {
        nativeSetVptMode(mode.getValue());
    }

    @Override
    public void setCrossfadeMode(final Const.CrossfadeMode mode) {
        nativeSetCrossfadeMode(mode.getValue());
    }

    @Override
    public void setDseeHxMode(final Const.DseeHxMode mode) {
        nativeSetDseeHxMode(mode.getValue());
    }

    @Override
    public void setClearPhaseCoefPath(final String path) {
        nativeSetClearPhaseCoefPath(path);
    }

    @Override
    public void setClearPhaseMode(final Const.ClearPhaseMode mode) {
        nativeSetClearPhaseMode(mode.getValue());
    }

    @Override
    public int getVolume() {
        // Reads the system music-stream volume, not the AudioTrack gain, which setAudioTrackVolume
        // controls separately.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setVolume(final int value) {
        SpLog.debug(TAG, "setVolume volume:" + value);
        // Flags of 0 change the music-stream volume without showing the system volume UI or
        // playing a sound.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }

    public void setNormalizerTarget(final int value) {
        // 処理ナシ
    }

    @Override
    public void setNormalizerMode(final Const.NormalizerMode mode) {
        nativeSetNormalizerMode(mode.getValue());
    }

    @Override
    public void setEqParam(final int[] value) {
        nativeSetEqParam(value);
    }

    @Override
    public void setCrossfadeTime(final int time) {
        nativeSetCrossfadeTime(time);
    }

    @Override
    public void setEndTime(final int time) {
        nativeSetEndTime(time);
    }

    @Override
    public void setRepeatCount(final int count) {
        // 処理ナシ
    }

    @NonNull
    @Override
    public PlayItemInfo getPlayItemInfo() {
        return mCurrentPlayItemInfo;
    }

    @Override
    public void setSourceDirect(final Const.SourceDirect on) {
        nativeSetSourceDirect(on.getValue());
    }

    @Override
    public boolean isFfRewAvailable() {
        return nativeIsFfRewAvailable() != 0;
    }

    @Override
    public boolean isPrepared() {
        // Always true: open() builds the track synchronously, so no separate prepared state is
        // tracked.
        return true;
    }

    @Override
    public void pause() {
        SpLog.debug(TAG, "pause");
        // The flag is cleared before the native pause, so a completion or error callback arriving
        // meanwhile is dropped by the listener checks.
        mIsPlaying = false;
        nativePause();
        // The track is flushed and released rather than just paused; after release its state reads
        // as uninitialised, so the next start goes through prepareAudioTrack and builds a new one.
        if (mAudioTrack != null && mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            try {
                mAudioTrack.pause();
                mAudioTrack.flush();
                mAudioTrack.release();
            } catch (IllegalStateException e) {
                SpLog.debug(TAG, "AudioTrack: IllegalStateException");
            }
        }
        SpLog.debug(TAG, "pause end");
    }

    @Override
    public void stop() {
        // 処理無し。
    }

    @Override
    public void reset() {
        // Snapshots the playing flag and clears it before the native reset so late callbacks are
        // ignored; the track is paused and flushed only if it was playing, and released whenever
        // one exists.
        synchronized (this) {
            mCurrentPlayItemInfo = new PlayItemInfo();
            final boolean isPlaying = mIsPlaying;
            mIsPlaying = false;
            nativeReset();
            if (isPlaying) {
                mAudioTrack.pause();
                mAudioTrack.flush();
            }
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
        }
    }

    @Override
    public void release() {
        SpLog.debug(TAG, "release");
        // Shuts down the native engine started in the constructor.
        nativeExit();
    }

    @Override
    public int getCurrentPosition() {
        return nativeGetCurrentPosition();
    }

    @Override
    public int getDuration() {
        return nativeGetDuration();
    }

    @Override
    public void seekTo(final int position) {
        SpLog.debug(TAG, "seekTo position:" + position);
        nativeSeekTo(position);
        // Every seek is reported to the listener as onPrepared.
        if (mOnChangeListener != null) {
            mOnChangeListener.onPrepared();
        }
    }

    @Override
    public void setDsdGain(Const.DsdGain gain) {
        nativeSetDsdGain(gain.getValue());
    }

    @Override
    public void setDsdMode(@NonNull final Const.DsdMode nextMode) {
        // Not supported.
    }

    @Override
    public void setDsdPause(@NonNull final Const.DsdPause nextPause) {
        // Not supported.
    }

    @Override
    public void setDsdFilter(@NonNull Const.DsdFilter filter) {
        nativeSetDsdFilter(filter.getValue());
    }

    @Override
    public void skipToNext() {
        // 処理ナシ
    }

    @Override
    public void fadeOut() {
        // 処理ナシ
    }

    public int fadeOutImmediate() {
        return nativeFadeOutImmediate();
    }

    @Override
    public boolean isMuted() {
        return mIsPlaying;
    }

    @Override
    public boolean isLooping() {
        return true;
    }

    @Override
    public void stopFfRew(final int position) {
        // Runs only when the native side allows ff/rew and a usable track exists; the native
        // engine resumes normal output at the given position before the track starts.
        if (isFfRewAvailable() && prepareAudioTrack() == Const.Error.SUCCESS) {
            nativeStopFfRew(position);
            mIsPlaying = true;
            mAudioTrack.play();
        }
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 while no track has been built.
        return mAudioTrack == null ? 0 : mAudioTrack.getAudioSessionId();
    }

    @Override
    public int getMinVolume() {
        return mMinVolume;
    }

    @Override
    public void fastForward(final int position) {
        // Same gate as stopFfRew; the native engine switches to fast-forward output and the track
        // starts consuming it.
        if (isFfRewAvailable() && prepareAudioTrack() == Const.Error.SUCCESS) {
            nativeFf();
            mIsPlaying = true;
            mAudioTrack.play();
        }
    }

    @Override
    public void rewind(final int position) {
        if (isFfRewAvailable() && prepareAudioTrack() == Const.Error.SUCCESS) {
            nativeRew();
            mIsPlaying = true;
            mAudioTrack.play();
        }
    }

    @Override
    public void setCrossfadePrepareTime(final int time) {
        nativeSetCrossfadePrepareTime(time);
    }

    @Override
    public boolean isCrossfadeActive() {
        return false;
    }


    public void unregisterListener() {
        SpLog.debug(TAG, "unregisterListener");
        mOnChangeListener = null;
        nativeUnregisterListener();
    }


    @Override
    public void setStartTime(final int time) {
        nativeSetStartTime(time);
    }

    public void setFadeOutEndTime(final int time) {
        nativeSetFadeOutEndTime(time);
    }

    public void setFadeOutStartTime(final int time) {
        nativeSetFadeOutStartTime(time);
    }

    public void setSpeed(final float speed, final float pitch, final int mode) {
        nativeSetSpeed(speed, pitch, mode);
    }

    @Override
    public int getMaxVolume() {
        return mMaxVolume;
    }

    @Override
    public OutputFormatInfo getOutputFormatInfo() {
        final OutputFormatInfo info = new OutputFormatInfo();
        // Describes what the native engine outputs after processing; the codec code is mapped
        // through OutputFormatInfo.Codec.fromCode.
        info.codec = OutputFormatInfo.Codec.fromCode(nativeGetOutputCodec());
        info.sampleRate = nativeGetOutputSamplesPerSec();
        info.bitDepth = nativeGetOutputBitsPerSample();
        return info;
    }

    @Nullable
    @Override
    public InputFormatInfo getInputFormatInfo() {
        return null;
    }

    @Override
    public Const.Error open(@NonNull final PlayItemInfo info) {
        SpLog.debug(TAG, "setDataSource");
        // A null or empty path fails at once with CANNOT_OPEN and leaves the current item and
        // track untouched.
        if (TextUtils.isEmpty(info.filePath)) {
            SpLog.debug(TAG, "setDataSource path is null");
            return Const.Error.MEDIA_ERROR_CANNOT_OPEN;
        }
        mIsPlaying = false;
        mCurrentPlayItemInfo = info;

        // With no listener this is false. The LDAC answer picks both the highest sample rate the
        // native engine may output and the PCM encoding requested from it.
        final boolean isLdacOutput = mOnChangeListener != null && mOnChangeListener.isLdacOutput();
        SpLog.debug(TAG, "isLdacOutput=" + isLdacOutput);
        nativeSetMaxSamplingRate(AudioFormatUtils.getSampleRate(isLdacOutput));

        final int pcmEncoding = AudioFormatUtils.getPcmEncoding(isLdacOutput);
        // A 16-bit encoding asks the native engine for Int16LSB samples; any other encoding asks
        // for Float32LSB.
        final NativeConst.SampleType format = (pcmEncoding == AudioFormat.ENCODING_PCM_16BIT)
                ? NativeConst.SampleType.Int16LSB
                : NativeConst.SampleType.Float32LSB;
        nativeSetAudioFormat(format.getValue());

        // プレイアイテムを登録
        final int errorCode = nativeSetDataSource(info.filePath, info.format.getCode());
        // Any non-zero native result ends open() here, mapped through toErrorCode, before the
        // stored format or the track change.
        if (errorCode != 0) {
            return toErrorCode(errorCode);
        }
        // The format is read back after the source is set because the native side reports what it
        // will actually produce, which sets up the AudioTrack.
        final int samplingRate = nativeGetSamplingRate();
        final int channelCount = nativeGetChannels();
        // Only a count of exactly 1 gives mono; any other count, for example 6, is treated as
        // stereo.
        final int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        final NativeConst.SampleType outputAudioFormat = NativeConst.SampleType.fromValue(nativeGetAudioFormat());
        // Any sample type other than Int16LSB, including one fromValue does not recognise, becomes
        // float PCM.
        final int audioFormat = outputAudioFormat == NativeConst.SampleType.Int16LSB
                ? AudioFormat.ENCODING_PCM_16BIT
                : AudioFormat.ENCODING_PCM_FLOAT;
        // Stored so that prepareAudioTrack can rebuild an identical track after pause() released
        // this one.
        mSamplingRate = samplingRate;
        mChannelConfig = channelConfig;
        mAudioFormat = audioFormat;
        return createAudioTrack(samplingRate, channelConfig, audioFormat);
    }

    /**
     * Maps native result codes to Const.Error. Any code not listed becomes OTHER_ERROR.
     */
    private Const.Error toErrorCode(final int code) {
        Const.Error errorCode = Const.Error.OTHER_ERROR;
        final NativeConst.SpAudioResult result = NativeConst.SpAudioResult.fromValue(code);
        // NotSupported and InvalidFormat both map to MEDIA_ERROR_UNSUPPORTED.
        switch (result) {
            case CannotOpen:
                errorCode = Const.Error.MEDIA_ERROR_CANNOT_OPEN;
                break;
            case NotSupported:
            case InvalidFormat:
                errorCode = Const.Error.MEDIA_ERROR_UNSUPPORTED;
                break;
            case FileNotFound:
                errorCode = Const.Error.MEDIA_ERROR_FILE_NOT_FOUND;
                break;
            default:
                break;
        }
        SpLog.debug(TAG, "getErrorCode errorCode:" + code + " error:" + errorCode);
        return errorCode;
    }

    @Override
    public void play() {
        SpLog.debug(TAG, "play");
        // A null track means no track was ever built or the last build gave up; a track released
        // by pause is not null and is rebuilt by prepareAudioTrack instead.
        if (mAudioTrack == null) {
            mIsPlaying = false;
            if (mOnChangeListener != null) {
                mOnChangeListener.onError(Const.Error.MEDIA_ERROR_UNSUPPORTED);
            }
            return;
        }
        // On failure prepareAudioTrack has already cleared the flag and reported the error to the
        // listener.
        if (prepareAudioTrack() != Const.Error.SUCCESS) {
            return;
        }
        nativePlay();
        mIsPlaying = true;
        mAudioTrack.play();
        SpLog.debug(TAG, "play end");
    }

    @Override
    public void setSoundEffectMode(@NonNull final Const.SoundEffectMode mode) {
        // DEVICE maps to native mode 0; every other mode maps to 1.
        nativeSetSoundEffect(mode == Const.SoundEffectMode.DEVICE ? 0 : 1);
    }

    @Keep
    public interface JniPhonePlayerListener {
        @SuppressWarnings("unused")
        void onCompletion();

        @SuppressWarnings("unused")
        void onError(int code);

        @SuppressWarnings("unused")
        void onCrossfadePrepared(int remainMilliSec);

        @SuppressWarnings("unused")
        ByteBuffer requestByteBuffer(int requestSize);

        @SuppressWarnings("unused")
        MediaCodecSourceInterface requestMediaCodecInterface();

        @SuppressWarnings("unused")
        void releaseMediaCodecInterface(int instanceId);

        @SuppressWarnings("unused")
        void write(int clipSize);

        @SuppressWarnings("unused")
        void releaseByteBuffer();

        @SuppressWarnings("unused")
        IPlayItemSequence onFetchNext(int token);

        @SuppressWarnings("unused")
        void onMoveToNext();
    }

    /**
     * Waits between failed AudioTrack builds; an interruption just ends the wait early.
     */
    private void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignore) {
        }
    }

    // AudioTrack が未初期化(解放済み)なら作り直す
    private Const.Error prepareAudioTrack() {
        // Also rebuilds when no track exists. On failure it clears the playing flag and tells the
        // listener, so callers only need to return.
        if (mAudioTrack == null || mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            final Const.Error retCode = createAudioTrack(mSamplingRate, mChannelConfig, mAudioFormat);
            if (retCode != Const.Error.SUCCESS) {
                SpLog.debug(TAG, "play fail:" + retCode);
                mIsPlaying = false;
                if (mOnChangeListener != null) {
                    mOnChangeListener.onError(retCode);
                }
                return retCode;
            }
        }
        return Const.Error.SUCCESS;
    }

    /**
     * Buffer size is a multiple of the platform minimum: 8x by default, or 2x for LDAC and 4x
     * otherwise when the listener reports canMoveToNext. For a minimum of 4096 bytes that gives
     * 32768, 8192 or 16384. A negative minimum (an error code) leaves the size at or below 0, so
     * the loop is skipped and OTHER_ERROR is returned.
     */
    private Const.Error createAudioTrack(int samplingRate, int channelConfig, int audioFormat) {
        final int minBufferSize = AudioTrack.getMinBufferSize(samplingRate, channelConfig, audioFormat);
        int audioBufferSize = minBufferSize * 8;
        if (mOnChangeListener != null) {
            if (mOnChangeListener.canMoveToNext()) {
                if (mOnChangeListener.isLdacOutput()) {
                    audioBufferSize = minBufferSize * 2;
                } else {
                    audioBufferSize = minBufferSize * 4;
                }
            }
        }
        int tryCount = 0;
        // A builder exception waits 200 ms and retries the same size, up to 10 times. A track that
        // builds but is not initialised shrinks the size by one minimum without counting a try,
        // for example 16384, 12288, 8192, 4096, then 0, which ends the loop.
        while (audioBufferSize > 0 && tryCount < 10) {
            final AudioAttributes build = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            final AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(audioFormat)
                    .setSampleRate(samplingRate)
                    .setChannelMask(channelConfig)
                    .build();
            try {
                mAudioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(build)
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(audioBufferSize)
                        .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_POWER_SAVING)
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .build();
            } catch (Exception e) {
                sleepQuietly(200);
                tryCount++;
                continue;
            }

            if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                mAudioTrack = null;
                audioBufferSize -= minBufferSize;
            } else {
                SpLog.debug(TAG, "mAudioTrack: bufSize:" + audioBufferSize
                        + " samplingRate:" + samplingRate
                        + " channelConfig:" + channelConfig
                        + " audioFormat:" + audioFormat);
                // The new track gets the last volume, and the native engine is told the chosen
                // buffer size.
                setAudioTrackVolume(mLeftVolume);
                nativeSetOutputBufferSize(audioBufferSize);
                return Const.Error.SUCCESS;
            }
        }

        SpLog.debug(TAG, "mAudioTrack: Status Error.");
        return Const.Error.OTHER_ERROR;
    }

    @Override
    public void setAudioTrackVolume(final float leftVolume) {
        // Clamps to 0.0–1.0; for example 1.3 becomes 1.0 and -0.2 becomes 0.0. The clamped value
        // is stored for later rebuilds.
        float volume = leftVolume;
        if (volume < 0.0f) {
            volume = 0.0f;
        } else if (volume > 1.0f) {
            volume = 1.0f;
        }
        mAudioTrack.setVolume(volume);
        mLeftVolume = volume;
    }


    /**
     * Bridges native callbacks into the track, the MediaCodec pool and the OnChangeListener.
     */
    private final JniPhonePlayerListener mJniPhonePlayerListener = new JniPhonePlayerListener() {
        @Override
        public void onCompletion() {
            SpLog.debug(TAG, "onCompletion mIsPlaying=" + mIsPlaying);
            // Completion reaches the listener only while playing and only once, because the flag
            // is cleared first; completions after pause, reset or open are dropped.
            if (mIsPlaying) {
                mIsPlaying = false;

                if (mOnChangeListener != null) {
                    mOnChangeListener.onCompletion();
                }
            }
        }

        /**
         * エラーハンドリング
         * @param code  ネイティブのエラーコード
         */
        @Override
        public void onError(final int code) {
            // Like onCompletion, an error is forwarded only while playing, after the native code
            // is mapped through toErrorCode.
            if (mIsPlaying) {
                mIsPlaying = false;
                if (mOnChangeListener != null) {
                    mOnChangeListener.onError(toErrorCode(code));
                }
            }
        }

        @Override
        public void onCrossfadePrepared(final int remainMilliSec) {
            if (mOnChangeListener != null) {
                mOnChangeListener.onCrossfadePrepared(remainMilliSec);
            }
        }

        @Override
        public ByteBuffer requestByteBuffer(final int requestSize) {
            SpLog.debug(TAG, "requestByteBuffer");
            // The direct buffer is kept in mInputBuffer so that later write calls can read what
            // the native side put into it.
            final ByteBuffer buffer = ByteBuffer.allocateDirect(requestSize);
            buffer.order(ByteOrder.BIG_ENDIAN);
            mInputBuffer = buffer;
            return buffer;
        }

        @Override
        public MediaCodecSourceInterface requestMediaCodecInterface() {
            return mPool.requestSource();
        }

        @Override
        public void releaseMediaCodecInterface(final int instanceId) {
            mPool.releaseSource(instanceId);
        }

        @Override
        public void write(final int clipSize) {
            if (mInputBuffer == null) {
                return;
            }
            // The position is rewound to 0 each time, so clipSize bytes are taken from the start
            // of the buffer; the blocking write holds the calling thread until the track accepts
            // them all.
            mInputBuffer.position(0);
            mAudioTrack.write(mInputBuffer, clipSize, AudioTrack.WRITE_BLOCKING);
        }

        @Override
        public void releaseByteBuffer() {
            mInputBuffer = null;
        }

        @Override
        public IPlayItemSequence onFetchNext(final int token) {
            SpLog.debug(TAG, "onFetchNext");
            if (mOnChangeListener == null) {
                return null;
            }
            final IPlayItemSequence sequence = mOnChangeListener.onFetchNext(token);
            // The fetched item's info is kept so that onMoveToNext can make it current when the
            // native side switches tracks.
            mNextPlayItemInfo = sequence.getInfo();
            return sequence;
        }

        @Override
        public void onMoveToNext() {
            // Promotes the item fetched by onFetchNext before telling the listener.
            mCurrentPlayItemInfo = mNextPlayItemInfo;
            if (mOnChangeListener != null) {
                mOnChangeListener.onMoveToNext();
            }
        }
    };

}
