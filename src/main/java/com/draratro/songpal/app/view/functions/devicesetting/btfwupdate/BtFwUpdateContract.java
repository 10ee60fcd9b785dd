package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

/**
 * MVP contract for the Bluetooth firmware update screen.
 */
public interface BtFwUpdateContract {
    public enum ResultCode {
        // Alert result
        LOW_BATTERY_MOBILE,
        AUDIO_DEVICE_NEED_CHARGE,
        AUDIO_DEVICE_BATTERY_HOT,
        AUDIO_DEVICE_CONDITION_FAILED,

        // Update failed
        DATA_ERROR,
        DOWNLOAD_FAILED,
        TRANSFER_FAILED,
        UPDATE_START_FAILED,

        // Update canceled
        CANCELED_FROM_AUDIO_DEVICE,
        CANCELED_FROM_USER,

        // Others
        OTHER_ERROR,
        /**
         * Kept apart from OTHER_ERROR, so callers can tell "no result" from an unclassified error.
         */
        NONE,
    }

    interface View extends BaseView<Presenter> {
        /**
         * Level for the mobile device. The audio device's level goes through
         * showAudioBatteryLevel.
         */
        void showBatteryLevel(int mobileBatteryLevel);

        /**
         * Same argument order as showDownloadProgressInfo: prefix text, then current version, then
         * next version.
         */
        void showUpdateInfo(String prefixText, String currentVersion, String nextVersion);

        void showMessage(String message);

        void showCompleted();

        void showRetryScreen();

        /**
         * Takes an int rather than a ResultCode value, so the caller does the mapping from
         * ResultCode.
         */
        void showErrorCode(int resultCode);

        void showCancelDialog();




        /**
         * Separate from showProgress, so transfer progress can be shown apart from download
         * progress.
         */
        void updateTransferProgress(int progress);

        void showUpdateInformationWithEula(String version, String releaseDate, String informationText);

        void showDownloadingScreen();

        void showTransferringScreen();

        void showErrorDialog(int messageStringId);

        void showUpdateInformationWithoutEula(String version, String releaseDate, String informationText);

        void showEulaScreen(String eulaHtml);

        void updateDownloadProgress(int percent);

        void showUpdateStartedOnSpeakerScreen(int minutes);

        void openFunctionList();
    }

    interface Presenter extends BasePresenter {
        void cancelFwUpdate();

        void startUpdate();
    }
}
