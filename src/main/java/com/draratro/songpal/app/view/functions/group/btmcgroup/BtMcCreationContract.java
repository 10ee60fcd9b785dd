/*
 * Declares the presenter and view interfaces that one group-creation screen is split into, with
 * each view typed on its presenter through BaseView. The presenter exposes a grouping flag, a
 * Bundle of state and createGroup, and the view offers the dialog, header, device-list and
 * confirm-button calls the presenter can drive.
 */
package com.draratro.songpal.app.view.functions.group.btmcgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.foundation.Device;

public interface BtMcCreationContract {
    interface Presenter extends BasePresenter {
        void onBackground();

        void clear();

        boolean isGrouping();

        Bundle getState();

        void createGroup();
    }

    interface View extends BaseView<Presenter> {

        void showGroupingDialog();

        void setConfirmEnabled(boolean enabled);

        void updateDeviceHeader(int imageId, String deviceName);

        void showFailedDialog();

        void hideGroupingDialog();

        void updateDeviceList(Device device, boolean isCustomName);

        void showPromptDialog(String deviceName);
    }
}
