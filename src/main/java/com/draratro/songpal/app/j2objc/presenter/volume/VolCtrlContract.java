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
         * Show volume value.
         */
        void setVolume(int volume);

        /**
         * Set the range of the volume seek bar; a disabled bar cannot be dragged.
         */
        void setVolumeRange(int max, int min, boolean enable);

        /**
         * Show the mute state.
         */
        void setMuted(boolean muted);

        /**
         * Show the mute button, not clickable.
         */
        void disableMuteButton();

        /**
         * Show the mute button, clickable.
         */
        void enableMuteButton();
    }

    /**
     * Presenter in MVP(Model View Presenter) pattern of VOLUME CONTROL.
     */
    public interface Presenter {
        /**
         * None of the lifecycle callbacks takes an argument, so the presenter must keep any state
         * it needs between them itself.
         */
        void onViewResumed();

        void onViewPaused();

        void onViewDestroyed();

        /**
         * Volume value has changed while the user drags the seek bar.
         */
        void changeVolume(int volume);

        /**
         * User starts dragging the seek bar.
         */
        void startSeekBarTracking();

        /**
         * User released the seek bar at this volume.
         */
        void commitVolume(int volume);

        /**
         * User presses the volume up button.
         */
        void startVolumeUp();

        /**
         * User releases the volume up button.
         */
        void stopVolumeUp();

        /**
         * User presses the volume down button.
         */
        void startVolumeDown();

        /**
         * User releases the volume down button.
         */
        void stopVolumeDown();

        /**
         * User requests to toggle Audio(Volume) state from Mute to non-Mute or opposite way.
         */
        void toggleMute();
    }
}
