/*
 * Shows the player-selection step of stereo pair creation, filled by the presenter that it reaches
 * through the parent McStereoCreationFragment. The presenter pushes a player list adapter and
 * left/right header images into the view binding. When the chosen device already belongs to
 * another group, the presenter asks for a confirmation dialog. The dialog's button listener sends
 * the choice back to the presenter as a selection or as a cleared selection. Because that listener
 * must be attached again after recreation, the id of the device the dialog concerns is saved in
 * the instance state, and onCreateView rebuilds the listener when it finds the dialog again by its
 * tag.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.GroupStereoCreationPlayerSelectionBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.io.Serializable;
import java.util.UUID;

/**
 * Stereo Pair Creation Player Selection Fragment class
 */
public class McStereoPlayerSelectionFragment extends Fragment implements McStereoView.StepPlayerSelectionView {

    /**
     * Tag under which the group-conflict dialog is added to the child fragment manager;
     * onCreateView looks the dialog up by this tag after recreation.
     */
    private static final String TAG_IN_USED_DIALOG = "stDialogUsedInOtherGroup";
    /**
     * Bundle key for the UUID of the device that the open conflict dialog concerns.
     */
    private static final String KEY_DEVICE_ID_UUID_STRING = "deviceId_uuid";

    /**
     * Set in onCreateView and cleared in onDestroyView; the show methods check it for null, so
     * presenter calls that arrive while no view exists do nothing.
     */
    private GroupStereoCreationPlayerSelectionBinding playerSelectionBinding;

    /**
     * Id of the device the last conflict dialog was shown for; onSaveInstanceState persists it so
     * the rebuilt dialog listener acts on the same device.
     */
    private DeviceId deviceId;

    static McStereoPlayerSelectionFragment newInstance() {
        return new McStereoPlayerSelectionFragment();
    }

    /**
     * Static accessor that lets the anonymous dialog listener reach the private getPresenter.
     */
    static McStereoPresenter presenterFrom(final McStereoPlayerSelectionFragment fragment) {
        return fragment.getPresenter();
    }

    /**
     * Returns null when getParentFragment() is not a McStereoCreationFragment, so callers must check the result.
     */
    @Nullable
    private McStereoPresenter getPresenter() {
        if (getParentFragment() instanceof McStereoCreationFragment) {
            final McStereoCreationFragment mcStereoCreationFragment = (McStereoCreationFragment) getParentFragment();
            return mcStereoCreationFragment.getPresenter();
        }
        return null;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        playerSelectionBinding = GroupStereoCreationPlayerSelectionBinding.inflate(inflater, container, false);
        final View view = playerSelectionBinding.getRoot();
        // Only a restored fragment can find a dialog left over from before; its listener is
        // attached again so that its buttons reach the presenter.
        if (savedInstanceState != null)  {
            final InfoDialogFragment dialogFragment = (InfoDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_IN_USED_DIALOG);
            if (dialogFragment != null) {
                final Serializable serializable = savedInstanceState.getSerializable(KEY_DEVICE_ID_UUID_STRING);
                // The key is absent when no dialog was shown before saving; deviceId then stays
                // null and the listener is built with a null device.
                if (serializable instanceof UUID) {
                    deviceId = DeviceId.of((UUID) serializable);
                }
                final Device device = deviceId == null ? null : getPresenter().getFoundation().getDeviceRegistry().getDevice(deviceId);
                dialogFragment.setButtonClickListener(createButtonListener(dialogFragment, device));
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding once the view is gone makes later presenter callbacks see null and
        // skip their view updates.
        playerSelectionBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks the presenter to fill the list again; the presenter ignores the
        // request unless its current step is player selection.
        if (getPresenter() != null) {
            getPresenter().showPlayerSelection(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // The key is written only after a conflict dialog has been shown; while deviceId is null
        // the bundle carries no key.
        if (deviceId != null)  {
            outState.putSerializable(KEY_DEVICE_ID_UUID_STRING, deviceId.getUuid());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showPlayerList(final McPlayerListAdapter adapter) {
        if (playerSelectionBinding != null) {
            playerSelectionBinding.playerList.setAdapter(adapter);
        }
    }

    @Override
    public void showSpeakerPositions(final Device thisDevice, final Device selectedDevice, final SpeakerPosition master) {
        if (playerSelectionBinding == null) {
            return;
        }
        // The header is arranged by the side passed in: for LEFT this device fills the left slot
        // and the selected device the right slot, and for any other value the two swap. With no
        // selected device, the partner slot shows a placeholder image and an empty name.
        final String thisModelName = thisDevice.getCapability().getModelName();
        if (master == SpeakerPosition.LEFT) {
            playerSelectionBinding.header.leftPositionIcon.setImageResource(R.drawable.f1);
            playerSelectionBinding.header.rightPositionIcon.setImageResource(R.drawable.k1);
            playerSelectionBinding.header.leftImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(thisDevice));
            playerSelectionBinding.header.leftName.setText(thisModelName);
            if (selectedDevice != null) {
                playerSelectionBinding.header.rightImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(selectedDevice));
                final String selectedModelName = selectedDevice.getCapability().getModelName();
                playerSelectionBinding.header.rightName.setText(selectedModelName);
            } else {
                playerSelectionBinding.header.rightImage.setImageResource(R.drawable.c1);
                playerSelectionBinding.header.rightName.setText("");
            }
        } else {
            playerSelectionBinding.header.leftPositionIcon.setImageResource(R.drawable.e1);
            playerSelectionBinding.header.rightPositionIcon.setImageResource(R.drawable.l1);
            playerSelectionBinding.header.rightImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(thisDevice));
            playerSelectionBinding.header.rightName.setText(thisModelName);
            if (selectedDevice != null) {
                playerSelectionBinding.header.leftImage.setImageResource(DeviceInfoUtil.getDeviceImageResId(selectedDevice));
                final String selectedModelName = selectedDevice.getCapability().getModelName();
                playerSelectionBinding.header.leftName.setText(selectedModelName);
            } else {
                playerSelectionBinding.header.leftImage.setImageResource(R.drawable.c1);
                playerSelectionBinding.header.leftName.setText("");
            }
        }
    }

    /**
     * The positive button selects the given device through the presenter, and the negative button
     * clears the current selection; both dismiss the dialog. The presenter is looked up at click
     * time and may be null when the parent is not a McStereoCreationFragment.
     */
    private InfoDialogFragment.ButtonClickListener createButtonListener(final InfoDialogFragment dialog, final Device device) {
        return new InfoDialogFragment.ButtonClickListener() {
            @Override
            public void onPositiveClick() {
                if (presenterFrom(McStereoPlayerSelectionFragment.this) != null) {
                    presenterFrom(McStereoPlayerSelectionFragment.this).onPlayerSelected(device);
                }
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                if (presenterFrom(McStereoPlayerSelectionFragment.this) != null) {
                    presenterFrom(McStereoPlayerSelectionFragment.this).clearSelectedDevice();
                }
                dialog.dismiss();
            }
        };
    }

    @Override
    public void showUsedInOtherGroupDialog(final Device device, final String groupName) {
        // groupName is passed twice as a format argument of the message resource.
        final String message = getString(R.string.X6, groupName, groupName);
        final InfoDialogFragment dialogFragment = new InfoDialogFragment.Builder()
                .setMessage(message)
                .setPositiveText(getString(R.string.N1))
                .setNegativeText(getString(R.string.z1))
                .build();
        dialogFragment.setButtonClickListener(createButtonListener(dialogFragment, device));
        // Recorded before the dialog is shown, so onSaveInstanceState can persist it if the
        // fragment is recreated while the dialog is open.
        deviceId = device.getId();
        dialogFragment.show(getChildFragmentManager(), TAG_IN_USED_DIALOG);
    }
}
