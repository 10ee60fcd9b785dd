package com.draratro.songpal.app.view.functions.group;

import com.draratro.songpal.foundation.Device;

/**
 * The screen that creates a Wi-Fi surround group (McSurroundCreationFragment), as
 * McSurroundPresenter drives it, and the views of its steps.
 */
public interface McSurroundView {

    void showLeftSelection();

    void showRightSelection();

    void showNameStep();

    void showGroupProgress();

    void setButtonsEnabled(boolean backEnabled, boolean okEnabled);

    void hideButtons();

    void goBack();

    void transitToGroupDashboard();

    void cancel();

    void finishActivity();

    /** The step that picks the left rear speaker. */
    interface StepLeftView {
        void setListAdapter(McPlayerListAdapter adapter);

        void setListSelection(int position);

        void updateTargetHeader(Device topSpeaker, Device bottomSpeaker, Device subWoofer);

        void updateNonTargetHeader(Device rearSpeaker, Device subWoofer);

        void showUsedInOtherGroupDialog(Device device, String groupName);
    }

    /** The step that picks the right rear speaker and confirms the group. */
    interface StepRightView {
        void setListAdapter(McPlayerListAdapter adapter);

        void setListSelection(int position);

        void updateTargetHeader(Device topSpeaker, Device bottomSpeaker, Device subWoofer);

        void updateNonTargetHeader(Device rearSpeaker, Device subWoofer);

        void showUsedInOtherGroupDialog(Device device, String groupName);

        void showCreateGroupDialog();
    }

    /** The step that names the group. */
    interface StepNameView {
        void showGroupInfo(Device masterDevice, Device leftDevice, Device rightDevice, String groupName);

        void showNameTooLongError();
    }

    /** The step that shows the creation in progress and its failures. */
    interface StepProgressView {
        void showDeviceInfo(Device device, String name);

        void onError();

        void onTimeout();
    }
}
