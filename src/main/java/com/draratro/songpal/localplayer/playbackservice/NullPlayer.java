/*
 * An IMediaPlayer that does nothing. Every setter and command is an empty body, and queries return
 * false, 0 or null. The exceptions are open, which reports SUCCESS, and getPlayItemInfo, which
 * returns one empty PlayItemInfo.
 */
package com.draratro.songpal.localplayer.playbackservice;

public class NullPlayer implements IMediaPlayer {
    /**
     * Created once per player; getPlayItemInfo returns this same instance on each call, so
     * anything a caller writes into it is seen by later callers.
     */
    private final PlayItemInfo playItemInfo = new PlayItemInfo();

    NullPlayer() {
    }

    @Override
    public void setSourceDirect(Const.SourceDirect sourceDirect) {
    }

    public boolean isSourceDirect() {
        return false;
    }

    @Override
    public PlayItemInfo getPlayItemInfo() {
        return playItemInfo;
    }

    @Override
    public void setSeekPosition(int pos) {
    }

    @Override
    public void prepareNext() {
    }

    @Override
    public boolean isCrossfadeActive() {
        return false;
    }

    @Override
    public void setFadeInTime(int fadeInTime) {
    }

    @Override
    public void setFadeOutTime(int fadeOutTime) {
    }

    @Override
    public void setCrossfadeTime(int crossfadeTime) {
    }

    @Override
    public void setVptMode(Const.VptMode vptMode) {
    }

    /**
     * Null rather than an empty object, so callers reading format details from this player must
     * handle null.
     */
    @Override
    public OutputFormatInfo getOutputFormatInfo() {
        return null;
    }

    /**
     * Also null, on the same terms as getOutputFormatInfo.
     */
    @Override
    public InputFormatInfo getInputFormatInfo() {
        return null;
    }

    @Override
    public void setBalance(int balance) {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void setSpeed(int speed) {
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void setEqualizerBand(int level) {
    }

    /**
     * Reports SUCCESS without opening anything, so code that checks the result goes on as if a
     * track were loaded.
     */
    @Override
    public Const.Error open(PlayItemInfo item) {
        return Const.Error.SUCCESS;
    }

    @Override
    public void setDsdGain(Const.DsdGain dsdGain) {
    }

    @Override
    public void skipToNext() {
    }

    @Override
    public void setChannelMap(int[] channelMap) {
    }

    @Override
    public void fadeOut() {
    }

    @Override
    public void setDsdPause(Const.DsdPause dsdPause) {
    }

    /**
     * No buffer exists, so the buffered time is always 0.
     */
    @Override
    public int getBufferedTime() {
        return 0;
    }

    @Override
    public void setOnChangeListener(IMediaPlayer.OnChangeListener listener) {
    }

    @Override
    public void setClearPhaseMode(Const.ClearPhaseMode clearPhaseMode) {
    }

    /**
     * Never prepared, so code waiting for preparation sees false on every call.
     */
    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Returns an int, not a boolean, and is always 0.
     */
    public int isPlaying() {
        return 0;
    }

    @Override
    public void setAudioSessionId(int audioSessionId) {
    }

    @Override
    public void seekTo(int msec) {
    }

    /**
     * State is always 0, whatever the earlier calls were.
     */
    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void stopPlayback() {
    }

    @Override
    public void setRepeatCount(int repeatCount) {
    }

    /**
     * Position, duration and play position are all 0, so any elapsed or remaining time computed
     * from this player comes out as 0.
     */
    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    public int getPlayPosition() {
        return 0;
    }

    @Override
    public void setDsdMode(Const.DsdMode dsdMode) {
    }

    @Override
    public void setFadeCurve(float start, float end, int fadeTime) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public void setNormalizerMode(Const.NormalizerMode normalizerMode) {
    }

    @Override
    public void setGain(int gain) {
    }

    @Override
    public void release() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void setPath(String path) {
    }

    @Override
    public void setPitch(float pitch) {
    }

    @Override
    public void setDseeHxMode(Const.DseeHxMode dseeHxMode) {

    }

    @Override
    public void setCrossfadeMode(Const.CrossfadeMode crossfadeMode)  {
    }

    /**
     * Never looping, whatever setRepeatCount received.
     */
    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public void setPreampLevel(int level) {
    }

    @Override
    public void setSoundEffectMode(Const.SoundEffectMode soundEffectMode) {
    }

    @Override
    public void setDsdFilter(Const.DsdFilter dsdFilter) {
    }
}
