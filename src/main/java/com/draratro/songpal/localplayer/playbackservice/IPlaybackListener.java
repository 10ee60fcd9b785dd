package com.draratro.songpal.localplayer.playbackservice;

/**
 * Only the defaulted callbacks are optional. Implementers must supply every other method. The
 * service calls each on the main thread; the names are the ones every listener implements, the
 * comments say what the service reports through each.
 */
public interface IPlaybackListener {
    /** DAC mode was switched on or off. */
    default void onDacMode(Const.DacMode mode) {
    }

    /** The DAC reported a new state. */
    default void onDacState(Const.DacState state) {
    }

    /** The current item's content changed (tags, list switch): headers and cards refresh. */
    default void onPause() {
    }

    /** A USB audio device was detached. */
    default void onResume() {
    }

    /** The Bluetooth codec changed. */
    default void onStart() {
    }

    /** A new list was opened. */
    default void onComplete() {
    }

    /** The play item list index changed; the argument is the new index. */
    void onDuration(int duration);

    /** Playback failed. */
    void onError(Const.Error error);

    /** The equalizer preset changed. */
    void onEqPreset(Const.EqPreset mode);

    /** The stream volume changed; the argument is the new volume. */
    void onPosition(int position);

    /** A USB audio device was attached. */
    default void onPrepared() {
    }

    /** The play queue was edited. */
    void onSeekComplete();

    /** The play position changed (seek, skip within a track). */
    default void onStop() {
    }

    /** The play state changed. */
    void onPlayStateChanged(Const.PlayState status);

    /** Repeat or shuffle changed. */
    void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode);

    /** The playback range changed. */
    void onRangeChanged(Const.PlaybackRange range);

    /** The equalizer band gains of the current preset changed. */
    void onChannelMap(int[] channelMap);

    /** The output changed. */
    void onOutputChanged(Const.Output output);
}
