package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter and View for the detection screen; connectDevice and showError keep the same shapes as
 * in PartyConnectDetectionContract.
 */
public interface BtMcDetectionContract {

    interface Presenter extends BasePresenter {
        boolean isDetecting();

        boolean isPlayerSelected();

        void startDetection();

        void stopDetection();

        boolean connectDevice(DeviceId deviceId, boolean needToApiCall, boolean needClose);

        /**
         * Declared as ArrayList rather than List, so implementations must return that concrete
         * type.
         */
        ArrayList<BleDetectedPlayerData> getDetectedPlayers();

        void refreshDevices();

        Bundle getStateBundle();
    }

    /**
     * Unlike the PartyConnect detection view, this one also covers permission prompts, connecting
     * progress, retry and toasts.
     */
    interface View extends BaseView<Presenter> {
        void addDeviceItem(SelectSpeakerAdapter.DeviceItem newDeviceItem);
        void showDeviceList(List<SelectSpeakerAdapter.DeviceItem> deviceItemList);
        void showNoDevices();
        void hideNoDevices();
        void showScanning();
        void hideScanning();
        void setProgressVisible(boolean visible);
        void onDetectionDone();
        void removeDevice(DeviceId deviceId);
        void showError(int partyType, String currentConnectedDeviceName);
        void showPermissionPrompt();
        void showConnecting();
        void hideConnecting();
        void showRetry();
        void showToast(String msg);
    }
}
