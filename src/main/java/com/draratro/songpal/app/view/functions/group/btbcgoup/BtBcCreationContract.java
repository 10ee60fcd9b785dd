package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.foundation.Device;

import java.util.List;

/**
 * Contract interface for Bluetooth Broadcast Group Creation feature.
 */
public interface BtBcCreationContract {
    
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {

        /**
         * Takes the Device itself, unlike showSpeakerName, which addresses a speaker by its list
         * position.
         */
        void showDeviceStatus(Device mLeftSpeaker, boolean state);

        void showSpeakerList(List<String> deviceNameList);

        void setCreateButtonEnabled(boolean isEnabled);

        void showSpeakerName(int position, String name);

        void showProgress();

        void hideProgress();

        void showCreationSuccess();

        /**
         * Both messages take string resource IDs, not text.
         */
        void showErrorMessage(int errorMessageResId);

        void showWarningMessage(int warningMessageResId);
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        /**
         * Handle create button click
         */
        void onCreateClicked();

        /**
         * Returns presenter state as a Bundle so the view can save it. BtBcDetectionContract has
         * the same hook.
         */
        Bundle getSavedState();

        void onCancelClicked();

        boolean isValidInput();

        /**
         * Forwarded from the view's resume, so the presenter can refresh state when the screen
         * returns.
         */
        void onResume();
    }
}
