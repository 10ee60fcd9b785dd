/*
 * Shows a dialog whose volume buttons and seek bar both drive one VolumeModel and VolumeController
 * taken from a Bluetooth multi-channel group model. The model has to be supplied through
 * setGroupModel before the dialog is created. onCreateDialog then builds and attaches both
 * handlers and posts a title update to the main thread. onStart dismisses the dialog when no model
 * is present. onDestroyView detaches the handlers and drops the model and the binding, so a later
 * onStart also dismisses.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.volume.VolumeController;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.databinding.VolumecontrolMcgroupvolumeBinding;
import com.draratro.songpal.util.SpLog;

/**
 * Fragment for Bt Multi Channel Group volume control dialog.
 */
public class BtMcGroupVolumeControlDialogFragment extends DialogFragment {
    private static final String TAG = "BtMcGroupVolumeControlDialogFragment";

    /**
     * Set by setGroupModel, read by onCreateDialog, onStart and the posted title update, and
     * cleared in onDestroyView; whether it is non-null decides whether the handlers exist.
     */
    @Nullable
    private BtMcGroupModel groupModel;

    /**
     * Non-null from onCreateDialog until onDestroyView; the posted title update checks it because
     * it can run after the view is gone.
     */
    @Nullable
    private VolumecontrolMcgroupvolumeBinding binding;

    @Nullable
    private VolumeButtonHandler buttonHandler;

    @Nullable
    private VolumeSeekbarHandler seekbarHandler;

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create view
        binding = VolumecontrolMcgroupvolumeBinding.inflate(LayoutInflater.from(getActivity()), null, false);
        LinearLayout dialogView = binding.getRoot();

        // Setup Mc group handler
        if (groupModel != null) {
            // Both handlers are given the same model and controller instances from the group, so
            // the buttons and the seek bar act on one volume state.
            VolumeModel volumeModel = groupModel.getVolumeModel();
            VolumeController volumeController = groupModel.getVolumeController();
            buttonHandler = new VolumeButtonHandler(
                    binding.increaseButton,
                    binding.decreaseButton,
                    binding.toggleButton,
                    volumeModel,
                    volumeController,
                    true,
                    null,
                    false,
                    true,
                    null);
            seekbarHandler = new VolumeSeekbarHandler(
                    binding.volumeSeekBar,
                    volumeModel,
                    volumeController,
                    false,
                    null,
                    false,
                    null);
            // Attached only after both handlers exist; onDestroyView detaches them under the same
            // groupModel check.
            buttonHandler.attachListeners();
            seekbarHandler.attach();

            // The title is filled in later from a posted runnable, after this method has returned
            // the dialog.
            updateGroupName();
        }

        // Build dialog
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(R.string.Lj)
                .setView(dialogView)
                .setPositiveButton(R.string.N1, null)
                .create();
    }

    /**
     * The handlers exist exactly when groupModel was non-null in onCreateDialog, so the same check
     * guards their detach. After this runs, groupModel is null, which onStart treats the same as never
     * having had a model.
     */
    @Override
    public void onDestroyView() {
        if (groupModel != null) {
            buttonHandler.detachListeners();
            seekbarHandler.detach();
            groupModel = null;
        }

        binding = null;

        super.onDestroyView();
    }

    /**
     * Only a model set before onCreateDialog gets handlers wired to the controls; without one,
     * onStart dismisses the dialog.
     */
    public void setGroupModel(@NonNull BtMcGroupModel groupModel) {
        this.groupModel = groupModel;
    }

    /**
     * With no group model (never set, or cleared in onDestroyView), dismiss() is called after the super call.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (groupModel == null) {
            dismiss();
        }
    }

    private void updateGroupName() {
        // Posting defers the update to a later main-thread turn, by which time the view may
        // already be destroyed, hence the binding check inside.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the lookup or formatting is logged at debug level and the
                // title is left as it was.
                try {
                    // The name comes from the group's device model, formatted for the
                    // multi-channel status; if onDestroyView has already cleared groupModel, the
                    // resulting exception is caught below.
                    String name = DeviceUtil.formatNameForStatus(DeviceUtil.getModelName(groupModel.getDeviceModel()), DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL);
                    if (binding != null) {
                        binding.titleText.setText(name);
                    }
                } catch (Throwable t) {
                    SpLog.debug(TAG, "setGroupName: Cannot set group name", t);
                }
            }
        });
    }
}
