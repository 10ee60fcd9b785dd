/*
 * Declares the presenter and view pair for a screen that detects nearby players and lets the user
 * pick some, with each view typed on its presenter through BaseView. The presenter returns the
 * detected players, takes selection changes, and can cancel its task or empty the detected list.
 * The view is told about single detections and whole-list updates as adapter items.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.app.view.functions.group.BleDetectedPlayerData;
import com.draratro.songpal.app.view.functions.group.SelectSpeakerAdapter;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

public interface PartyConnectDetectionContract {
    interface Presenter extends BasePresenter {
        ArrayList<BleDetectedPlayerData> getDetectedPlayers();

        void onBackground();

        void clear();

        Bundle getState();

        /**
         * The third flag says whether the number of selected players is to be capped, and the
         * boolean result reports the outcome back to the caller.
         */
        boolean setPlayerSelected(DeviceId deviceId, boolean isSelected, boolean limitsSelectedSize);

        void cancelTask();

        void clearDetectedList();
    }

    interface View extends BaseView<Presenter> {
        void onDeviceDetected(SelectSpeakerAdapter.DeviceItem device);

        void onDevicesUpdated(List<SelectSpeakerAdapter.DeviceItem> devices);

        void setCreateEnabled(boolean enabled);

        void updateDeviceHeader(int iconRes, String name);

        void showDetectingDialog();

        void hideDetectingDialog();

        void showNoDevicesFoundDialog();

        void hideNoDevicesFoundDialog();

        void showMaxDeviceReachedDialog();

        void showInOtherGroupConfirmationDialog(DeviceId deviceId);
    }
}
