package com.draratro.songpal.localplayer.playbackservice;

/**
 * Player engine contract. Times passed to setFadeInTime, setFadeOutTime, setCrossfadeTime and seekTo
 * are in milliseconds, as the parameter names state.
 */
interface IMediaPlayer {

    /**
     * Only one listener is held at a time, set through setOnChangeListener. canFetchNext and
     * canMoveToNext let the owner refuse a gapless or crossfade advance before onFetchNext or
     * onMoveToNext is called.
     */
    public interface OnChangeListener {
        boolean canFetchNext();

        boolean canMoveToNext();

        void onCompletion();

        void onCrossfadePrepared(int crossfadeTime);

        void onDacStateChanged(Const.DacState state);

        void onDsdZeroCompletion();

        IPlayItemSequence onFetchNext(int seek);

        void onMoveToNext();

        void onPrepared();

        void onError(Const.Error error);

        void onUsbPermissionAction(UsbControl.UsbPermissionAction action);
    }

    void setSourceDirect(Const.SourceDirect direct);

    boolean isPrepared();

    PlayItemInfo getPlayItemInfo();

    void setFadeInTime(int ms);

    void stopPlayback();

    boolean isMuted();

    void setFadeOutTime(int ms);

    void setCrossfadeTime(int ms);

    void setGain(int gain);

    void setVptMode(Const.VptMode mode);

    OutputFormatInfo getOutputFormatInfo();

    InputFormatInfo getInputFormatInfo();

    void setDsdVolume(int value);

    void setVolume(int value);

    void setPreampLevel(int level);

    boolean isDsd();

    void setRepeatCount(int value);

    /**
     * Failure is reported through the returned Const.Error rather than by throwing.
     */
    Const.Error open(PlayItemInfo info);

    void setDsdGain(Const.DsdGain gain);

    void fadeOut();

    void setChannelMap(int[] mapArray);

    void skipToNext();

    void setDsdPause(Const.DsdPause pause);

    int getBufferedTime();

    void setOnChangeListener(OnChangeListener listener);

    void setClearPhaseMode(Const.ClearPhaseMode mode);

    boolean isLooping();

    int getAudioSessionId();

    int getState();

    void setAudioSessionId(int audSesId);

    void seekTo(int ms);

    int getTrackState();

    void prepareNext();

    void setEqualizerBand(int band);

    int getCurrentPosition();

    int getDuration();

    int getHandle();

    void setDsdMode(Const.DsdMode mode);

    void setFadeCurve(float from, float to, int value);

    void pause();

    void play();

    void setNormalizerMode(Const.NormalizerMode mode);

    void setSpeed(int value);

    void release();

    void reset();

    void setPath(String path);

    void setPitch(float value);

    void setDseeHxMode(Const.DseeHxMode mode);

    void setCrossfadeMode(Const.CrossfadeMode mode);

    boolean isCrossfadeActive();

    void setBalance(int balance);

    void setSoundEffectMode(Const.SoundEffectMode mode);

    void setDsdFilter(Const.DsdFilter filter);
}
