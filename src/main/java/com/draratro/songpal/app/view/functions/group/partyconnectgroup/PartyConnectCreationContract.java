/*
 * Declares the presenter and view pair for a group-creation screen, with each view typed on its
 * presenter through BaseView. Beyond what the other creation contract offers, this view takes a
 * progress value, a grouping dialog sized by a count of new devices, a partial-completion dialog
 * listing the names that failed to connect, and a move to the dashboard.
 */
package com.draratro.songpal.app.view.functions.group.partyconnectgroup;

import android.os.Bundle;

import com.draratro.songpal.app.mvpframework.BasePresenter;
import com.draratro.songpal.app.mvpframework.BaseView;
import com.draratro.songpal.foundation.Device;

import java.util.List;

public interface PartyConnectCreationContract {
    interface Presenter extends BasePresenter {
        void clear();

        boolean isGrouping();

        Bundle getState();

        void createGroup();

        void onBackground();
    }

    interface View extends BaseView<Presenter> {
        void updateProgress(int progress);

        void showPartialCompleteDialog(List<String> connectFailedDeviceNames);

        void showGroupingDialog(int newDeviceCount);

        void transitToDashboard();

        void setCreateEnabled(boolean enabled);

        void updateDeviceHeader(int iconId, String deviceName);

        void showFailedDialog();

        void hideGroupingDialog();

        void updateDeviceList(Device device, boolean proximity);
    }
}
