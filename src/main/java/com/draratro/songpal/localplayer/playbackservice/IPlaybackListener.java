package com.draratro.songpal.localplayer.playbackservice;

/**
 * Only the defaulted callbacks are optional. Implementers must supply every other method.
 */
public interface IPlaybackListener {
    default void onDacMode(Const.DacMode mode) {
    }

    default void onDacState(Const.DacState state) {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onStart() {
    }

    default void onComplete() {
    }

    void onDuration(int duration);

    void onError(Const.Error error);

    void onEqPreset(Const.EqPreset mode);

    void onPosition(int position);

    default void onPrepared() {
    }

    void onSeekComplete();

    default void onStop() {
    }

    void onPlayStateChanged(Const.PlayState status);

    void onModeChanged(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode);

    void onRangeChanged(Const.PlaybackRange range);

    void onChannelMap(int[] channelMap);

    void onOutputChanged(Const.Output output);
}
