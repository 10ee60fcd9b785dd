/*
 * Defines the player engine that the playback service drives. The engine opens a PlayItemInfo,
 * plays, pauses, seeks and resets, takes sound-mode and volume settings, and reports position,
 * duration and format info. Events flow back through the OnChangeListener given to
 * setOnChangeListener. That listener also answers boolean queries and supplies the next
 * IPlayItemSequence through onFetchNext. Most members have empty or constant defaults, so an
 * engine overrides only what it supports and must implement the rest. The interface is
 * package-private, so only this package can implement or call it.
 */
package com.draratro.songpal.localplayer.playbackservice;

/**
 * Player engine contract. Times passed to setFadeInTime, setFadeOutTime, setCrossfadeTime and seekTo
 * are in milliseconds, as the parameter names state.
 */
interface IMediaPlayer {

    /**
     * Callbacks go from the engine to its owner. Besides plain notifications, three methods return
     * a boolean the owner must answer. onFetchNext must return the IPlayItemSequence to use next
     * for the given seek value.
     */
    public interface OnChangeListener {
        boolean canFetchNext();

        boolean canMoveToNext();

        boolean isLdacOutput();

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

    /**
     * The boolean state queries default to false: not prepared, not muted, not DSD, not looping
     * and no crossfade active. An engine that does not override them always reports that state.
     */
    default boolean isPrepared() {
        return false;
    }

    PlayItemInfo getPlayItemInfo();

    default void setFadeInTime(int ms) {
    }

    default void stopPlayback() {
    }

    default boolean isMuted() {
        return false;
    }

    default void setFadeOutTime(int ms) {
    }

    default void setCrossfadeTime(int ms) {
    }

    default void setGain(int gain) {
    }

    void setVptMode(Const.VptMode mode);

    OutputFormatInfo getOutputFormatInfo();

    InputFormatInfo getInputFormatInfo();

    default void setDsdVolume(int value) {
    }

    default void setVolume(int value) {
    }

    default void setPreampLevel(int level) {
    }

    default boolean isDsd() {
        return false;
    }

    default void setRepeatCount(int value) {
    }

    /**
     * The outcome comes back as a Const.Error value and no checked exception is declared, so
     * callers must inspect the returned value.
     */
    Const.Error open(PlayItemInfo info);

    void setDsdGain(Const.DsdGain gain);

    default void fadeOut() {
    }

    default void setChannelMap(int[] mapArray) {
    }

    default void skipToNext() {
    }

    void setDsdPause(Const.DsdPause pause);

    /**
     * Numeric queries such as getBufferedTime, getState, getTrackState and getHandle default to 0.
     * With these defaults a caller cannot tell an unsupported query from a real zero.
     */
    default int getBufferedTime() {
        return 0;
    }

    void setOnChangeListener(OnChangeListener listener);

    void setClearPhaseMode(Const.ClearPhaseMode mode);

    default boolean isLooping() {
        return false;
    }

    int getAudioSessionId();

    default int getState() {
        return 0;
    }

    default void setAudioSessionId(int audSesId) {
    }

    void seekTo(int ms);

    default int getTrackState() {
        return 0;
    }

    default void prepareNext() {
    }

    default void setEqualizerBand(int band) {
    }

    int getCurrentPosition();

    int getDuration();

    default int getHandle() {
        return 0;
    }

    void setDsdMode(Const.DsdMode mode);

    default void setFadeCurve(float from, float to, int value) {
    }

    void pause();

    void play();

    void setNormalizerMode(Const.NormalizerMode mode);

    default void setSpeed(int value) {
    }

    void release();

    void reset();

    default void setPath(String path) {
    }

    default void setPitch(float value) {
    }

    void setDseeHxMode(Const.DseeHxMode mode);

    void setCrossfadeMode(Const.CrossfadeMode mode);

    default boolean isCrossfadeActive() {
        return false;
    }

    default void setBalance(int balance) {
    }

    void setSoundEffectMode(Const.SoundEffectMode mode);

    void setDsdFilter(Const.DsdFilter filter);

    // Members the service and its requests call that not every player has. A player without the
    // feature keeps these defaults: it does nothing, reports 0 or false, and is always available.

    default boolean initialize() {
        return false;
    }

    default boolean isInUse() {
        return false;
    }

    default boolean isAvailable() {
        return true;
    }

    default void prepare() {
    }

    default void start() {
    }

    default void stop() {
    }

    default void onPaused() {
    }

    default void setStartTime(int time) {
    }

    default void setEndTime(int time) {
    }

    default void setStartOffset(int offset) {
    }

    default void setSeekPosition(int position) {
    }

    default boolean isFfRewAvailable() {
        return false;
    }

    default void fastForward(int position) {
    }

    default void rewind(int position) {
    }

    default void stopFfRew(int position) {
    }

    /**
     * A player without its own transition answers NotSupported, and the service queues a
     * NextRequest instead.
     */
    default int startNextTransition() {
        return NativeConst.SpAudioResult.NotSupported.getValue();
    }

    /**
     * Current, maximum and minimum volume all default to 0, so an engine that keeps these defaults
     * reports a range of 0 to 0.
     */
    default int getVolume() {
        return 0;
    }

    default int getMaxVolume() {
        return 0;
    }

    default int getMinVolume() {
        return 0;
    }

    default void setAudioTrackVolume(float volume) {
    }

    default void setEqParam(int[] value) {
    }

    default void setClearPhaseCoefPath(String path) {
    }

    default void setCrossfadePrepareTime(int time) {
    }

    default void onCurrentHeadsetChanged(int headset) {
    }

    default void setAudioFocus(int focus) {
    }

    default void stopMonitoring() {
    }
}
