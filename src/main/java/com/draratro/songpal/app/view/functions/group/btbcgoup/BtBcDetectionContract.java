/*
 * Contract between the Bluetooth broadcast detection screen and its presenter. The presenter keeps
 * a list of detected players and selects or clears them by DeviceId. The view shows the speaker
 * list, a detecting dialog and a no-devices dialog. It also shows dialogs for a device already in
 * another group or for the maximum device count being reached.
 */
package com.draratro.songpal.app.view.functions.group.btbcgoup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract interface for Bluetooth Broadcast Group Detection feature.
 */
public interface BtBcDetectionContract {
    /**
     * View interface that defines UI interactions
     */
    public interface View extends BaseView<Presenter> {
        /**
         * Adds one item. updateSpeakerList passes a whole list instead.
         */
        void onDeviceItemChecked(SelectSpeakerAdapter.DeviceItem deviceItem);

        void updateSpeakerList(List<SelectSpeakerAdapter.DeviceItem> deviceItems);

        void setConfirmEnabled(boolean enable);

        void updateDeviceHeader(int id, String deviceName);

        void showDetectingDialog();

        void hideDetectingDialog();

        void showNoDevicesFoundDialog();

        void hideNoDevicesFoundDialog();

        /**
         * Names the device by its DeviceId rather than by a display name.
         */
        void showInOtherGroupConfirmationDialog(DeviceId deviceId);

        void showMaxDeviceReachedDialog();
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        ArrayList<BleDetectedPlayerData> getDetectedPlayers();

        void onBackground();

        void clear();

        /**
         * Hands the presenter's state back as a Bundle.
         */
        Bundle getState();

        /**
         * Selects or clears one player by DeviceId; judgeLimit is passed along with the new
         * checked state.
         */
        boolean setPlayerSelected(DeviceId deviceId, boolean isChecked, boolean judgeLimit);

        void clearDetectedList();

        void cancelTask();
    }
}
