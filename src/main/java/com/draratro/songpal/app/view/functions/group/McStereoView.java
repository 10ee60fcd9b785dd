package com.draratro.songpal.app.view.functions.group;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

/**
 * The screen that creates a Wi-Fi stereo pair (McStereoCreationFragment), as McStereoPresenter
 * drives it, and the views of its steps.
 */
public interface McStereoView {

    void showPlayerSelection();

    void showMasterSelection();

    void showLrSelection();

    void showLrConfirmation();

    void showNameScreen();

    void showGroupProgress();

    void showButtons(String backText, boolean isBackEnabled, String nextText, boolean isNextEnabled);

    void hideButtons();

    void popBackStack();

    void transitToGroupDashboard(@Nullable DeviceId targetDeviceId);

    void cancel();

    void finishActivity();

    /** The step that picks the second speaker of the pair. */
    interface StepPlayerSelectionView {
        void showPlayerList(McPlayerListAdapter adapter);

        void showSpeakerPositions(Device thisDevice, Device selectedDevice, SpeakerPosition master);

        void showUsedInOtherGroupDialog(Device device, String groupName);
    }

    /** The step that picks which speaker leads the pair. */
    interface StepMasterSelectionView {
        void showSelection(@NonNull Device left, @NonNull Device right, SpeakerPosition positionLeft);

        void showConfirmDialog();
    }

    /** The step that shows a speaker so that it can be told left or right. */
    interface StepLorRSelectionView {
        void showDevice(@NonNull Device device);
    }

    /** The step that confirms the position given to a speaker. */
    interface StepLorRConfirmationView {
        void showSpeakerPosition(@NonNull Device device, SpeakerPosition speakerPosition);
    }

    /** The step that names the pair. */
    interface StepGroupNameView {
        void showNameConfirmation(Device leftDevice, Device rightDevice, String groupName);

        void showNameTooLong();
    }

    /** The step that shows the creation in progress and its failures. */
    interface StepProgressView {
        void showDeviceInfo(Device device, String name);

        void onError();

        void onTimeout();
    }
}
