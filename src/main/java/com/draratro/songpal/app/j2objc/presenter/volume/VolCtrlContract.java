package com.draratro.songpal.app.j2objc.presenter.volume;

import com.draratro.songpal.app.j2objc.presenter.BaseView;

/**
 * Contract between the volume control view and its presenter.
 */
public class VolCtrlContract {

    /**
     * View in MVP(Model View Presenter) pattern of VOLUME CONTROL.
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Show volume value together with the maximum volume.
         */
        void showVolume(int volume, int maxVolume, boolean enableSeekBar);

        /**
         * Show the mute state.
         */
        void setMuteState(boolean mute);

        /**
         * Whether mute is enabled.
         */
        boolean isMuteEnabled();

        /**
         * Takes no progress value, so the view can only show that loading is in progress, not how
         * far it has got.
         */
        void showLoading();

        /**
         * Carries no cause or message, so every failure looks the same to the view.
         */
        void showError();

        /**
         * Maximum volume value should be displayed.
         */
        void showMaxVolume(int maxValue);
    }

    /**
     * Presenter in MVP(Model View Presenter) pattern of VOLUME CONTROL.
     */
    public interface Presenter {
        /**
         * None of the lifecycle callbacks takes an argument, so the presenter must keep any state
         * it needs between them itself.
         */
        void onStart();

        void onStop();

        void onResume();

        void onPause();

        /**
         * Volume value has changed.
         */
        void onVolumeChanged(int volume);

        /**
         * User requests to start Volume change.
         */
        void startVolumeTracking();

        /**
         * User requests to stop Volume change.
         */
        void stopVolumeTracking();

        /**
         * User requests to increase Volume.
         */
        void increaseVolume();

        /**
         * User requests to decrease Volume.
         */
        void decreaseVolume();

        /**
         * User requests to toggle Audio(Volume) state from Mute to non-Mute or opposite way.
         */
        void toggleMute();

        /**
         * User request to set volume
         */
        void setVolume(int volume);
    }
}
