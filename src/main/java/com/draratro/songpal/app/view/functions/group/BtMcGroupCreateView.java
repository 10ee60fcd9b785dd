package com.draratro.songpal.app.view.functions.group;

import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.foundation.Device;

/**
 * The screen that creates a Bluetooth multi-speaker group (BtMcCreationFragment), as
 * BtMcGroupCreationPresenter drives it.
 */
public interface BtMcGroupCreateView {

    void showTargetDevice(Device device);

    void showDeviceList(RecyclerView.Adapter adapter);

    void setOkEnabled(boolean enable);

    void showGroupConfirmDialog(SelectSpeakerAdapter.DeviceItem item, int selectedListPosition);

    void showCreateGroupConfirm();

    void showProgressDialog();

    void dismissProgressDialog();

    void showConnectingProgress();

    void hideConnectingProgress();

    void showFailedDialog();

    void showNoDevicesDialog();

    void showMaxDevicesDialog();

    void markGroupCreated();

    /** True when the group is made and the back key was handled by leaving the screen. */
    boolean handleBackIfFinished();

    void goBack();
}
