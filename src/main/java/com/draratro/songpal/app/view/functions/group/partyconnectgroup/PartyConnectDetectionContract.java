package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no isDetecting, isPlayerSelected or refreshDevices, but adds pauseDetection and
 * resumeDetection next to start and stop.
 */
public interface PartyConnectDetectionContract {

    interface Presenter extends BasePresenter {
        void startDetection();

        void stopDetection();

        void pauseDetection();

        void resumeDetection();

        boolean connectDevice(DeviceId deviceId, boolean needToApiCall, boolean needClose);

        /**
         * Declared as ArrayList rather than List, so implementations must return that concrete
         * type.
         */
        ArrayList<BleDetectedPlayerData> getDetectedPlayers();

        Bundle getStateBundle();
    }

    /**
     * A subset of BtMcDetectionContract.View, without the permission, connecting, retry and toast
     * methods.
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
    }
}
