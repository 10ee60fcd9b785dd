/*
 * Contract between the Bluetooth broadcast group creation screen and its presenter. The presenter
 * runs the creation through doCreation. The view shows progress, a grouping dialog sized by device
 * count, full or partial failure and the move to the dashboard, while getState hands back the
 * presenter's state as a Bundle.
 */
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

        void updateProgress(int progress);

        /**
         * Receives the names of the devices that failed, for display.
         */
        void showPartialCompleteDialog(List<String> failedNames);

        void transitToDashboard();

        void updateNextButton(boolean enabled);

        void updateDeviceHeader(int modelImage, String deviceName);

        void showFailedDialog();

        void showGroupingDialog(int numberOfGroupingDevice);

        void hideGroupingDialog();

        void updateDeviceList(Device device, boolean inProximity);
    }
    
    /**
     * Presenter interface that defines business logic
     */
    public interface Presenter extends BasePresenter {
        void clear();

        boolean isGrouping();

        Bundle getState();

        void onBackground();

        void doCreation();
    }
}
