/*
 * Contract between the Bluetooth firmware update screen and its presenter. ResultCode names
 * outcomes in four groups: alerts, update failures, cancellations and others, with NONE last. The
 * view has a method for each stage it can show: update information with or without a EULA, the
 * EULA itself, download and transfer progress, and the screen for an update already started on the
 * speaker.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;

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
        TIME_OUT,
        TRANSFER_FAILED,
        UPDATE_START_FAILED,

        // Update canceled
        CANCELED_FROM_AUDIO_DEVICE,
        CANCELED_FROM_USER,

        // Others
        OTHER_ERROR,
        NONE,
    }

    interface View extends BaseView<Presenter> {
        void showCancelDialog();




        void updateTransferProgress(int progress);

        /**
         * version, releaseDate and informationText arrive as ready-made strings;
         * showUpdateInformationWithoutEula takes the same three.
         */
        void showUpdateInformationWithEula(String version, String releaseDate, String informationText);

        void showDownloadingScreen();

        void showTransferringScreen();

        /**
         * Takes a string resource id rather than message text, as showWarningDialog does.
         */
        void showErrorDialog(int messageStringId);

        void showUpdateInformationWithoutEula(String version, String releaseDate, String informationText);

        void showEulaScreen(String eulaHtml);

        void updateDownloadProgress(int percent);

        void showUpdateStartedOnSpeakerScreen(int minutes);

        void openFunctionList();

        void showUpdateRecommendedDialog();

        void showWarningDialog(int messageStringId);

        void showMCUpdateDialog();

        /** The new firmware needs a newer app version than this one. */
        void showAppUpdateRequired();
    }

    interface Presenter extends BasePresenter {
        void cancelFwUpdate();

        void enterFwUpdateMode();

        void exitWithoutStartUpdate();

        void onStop();

        void onUpdateCancelSelected();

        void prepareEulaInformation();

        void onUpdateLaterSelected();
    }
}
