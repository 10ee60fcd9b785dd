/*
 * Declares the presenter and view pair for a screen that lists BLE-detected players and groups the
 * chosen ones, with each view typed on its presenter through BaseView. The presenter hands out the
 * detected players, takes selection changes and starts grouping. The view receives lists of
 * adapter items and has paired show and hide calls for the detecting, no-devices and grouping
 * dialogs.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

public interface BtMcDetectionContract {
    interface Presenter extends BasePresenter {
        void clear();

        Bundle getState();

        void onBackground();

        ArrayList<BleDetectedPlayerData> getPlayerList();

        /**
         * Takes the device, the selection state wanted for it, and whether several players may be
         * chosen at once, and returns a boolean the caller can act on.
         */
        boolean selectPlayer(DeviceId deviceId, boolean isIsSelected, boolean isMultiSelect);

        boolean isGrouping();

        boolean isSelectedPlayerGrouped();

        void createGroup();
    }

    interface View extends BaseView<Presenter> {
        void onDeviceItemSelected(SelectSpeakerAdapter.DeviceItem item);

        void updateDeviceList(List<SelectSpeakerAdapter.DeviceItem> items);

        void setDetectButtonEnabled(boolean enable);

        void updateDeviceHeader(int deviceIconId, String deviceName);

        void showFailedDialog();

        void hideCreateGroupConfirmDialog();

        void showGroupingDialog();

        void hideGroupingDialog();

        void showDetectingDialog();

        void hideDetectingDialog();

        void showNoDevicesFoundDialog();

        void hideNoDevicesFoundDialog();

        void showMaxDeviceReachedDialog();

        void showInOtherGroupConfirmationDialog(DeviceId deviceId);

        void showPromptDialog(String deviceName);
    }
}
