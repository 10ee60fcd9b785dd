/*
 * Shows a dialog whose volume buttons and seek bar share one VolumeModel and VolumeController
 * taken from a multi-channel group model, and keeps its title in step with the group's name.
 * setGroupModel subscribes a weakly held observer to the model, replacing any earlier
 * subscription. On NAME_CHANGED the observer posts a title refresh that reads the group name on
 * the main thread. onCreateDialog wires and attaches the handlers when a model was set. onStart
 * dismisses the dialog when there is none. onDestroyView unsubscribes, detaches the handlers and
 * clears the model and the binding.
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
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.databinding.VolumecontrolMcgroupvolumeBinding;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment for Multi Channel Group volume control dialog.
 */
public class McGroupVolumeControlDialogFragment extends DialogFragment {
    private static final String TAG = "McGroupVolumeControlDialogFragment";

    @Nullable
    private McGroupModel groupModel;

    @Nullable
    private VolumecontrolMcgroupvolumeBinding binding;

    @Nullable
    private VolumeButtonHandler buttonHandler;

    @Nullable
    private VolumeSeekbarHandler seekbarHandler;

    /**
     * One instance exists for the fragment's life, so deleteObserver with it removes exactly the
     * registration that addObserver made in setGroupModel.
     */
    private final GroupModelObserver groupModelObserver = new GroupModelObserver(this);

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create view
        binding = VolumecontrolMcgroupvolumeBinding.inflate(LayoutInflater.from(getActivity()), null, false);
        LinearLayout dialogView = binding.getRoot();

        // Setup Mc group handler
        if (groupModel != null) {
            // Both handlers share these two instances, so the buttons and the seek bar act on the
            // same group volume.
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
            buttonHandler.attachListeners();
            seekbarHandler.attach();

            // Sets the initial title; later name changes reach the same method through the
            // observer.
            updateGroupName();
        }

        // Build dialog
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(R.string.Lj)
                .setView(dialogView)
                .setPositiveButton(R.string.N1, null)
                .create();
    }

    @Override
    public void onDestroyView() {
        if (groupModel != null) {
            // Unsubscribing first stops name notifications from targeting a fragment whose view is
            // being torn down.
            groupModel.deleteObserver(groupModelObserver);
            buttonHandler.detachListeners();
            seekbarHandler.detach();
            groupModel = null;
        }

        binding = null;

        super.onDestroyView();
    }

    public void setGroupModel(@NonNull McGroupModel groupModel) {
        // A previous model is unsubscribed before replacement, so only the current model notifies
        // this fragment. Passing the same model twice removes and re-adds the observer, which
        // leaves one registration.
        if (this.groupModel != null) {
            this.groupModel.deleteObserver(groupModelObserver);
        }

        this.groupModel = groupModel;

        // Registration happens before any dialog exists, so notifications can arrive before
        // onCreateDialog; updateGroupName copes with a missing binding.
        groupModel.addObserver(groupModelObserver);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (groupModel == null) {
            dismiss();
        }
    }

    /**
     * Keeps the fragment only through a WeakReference, so the model's observer list does not keep
     * it alive; once the fragment is collected, the next notification makes the observer remove
     * itself from the observable that sent it.
     */
    private static class GroupModelObserver implements Observer {
        @NonNull
        private final WeakReference<McGroupVolumeControlDialogFragment> fragmentRef;

        private GroupModelObserver(@NonNull McGroupVolumeControlDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void update(Observable o, Object arg) {
            McGroupVolumeControlDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                SpLog.warn(TAG, "GroupModel observer leaked");
                o.deleteObserver(this);
                return;
            }

            // Only McGroupModel.ChangeType arguments are handled, and among them only
            // NAME_CHANGED; a null argument or any other type is ignored.
            if (arg instanceof McGroupModel.ChangeType) {
                McGroupModel.ChangeType changeType = (McGroupModel.ChangeType) arg;
                switch (changeType) {
                    case NAME_CHANGED:
                        refreshGroupName(fragment);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Notifications may arrive on any thread, so the work is posted to the main looper. groupModel
     * and binding are read again when it runs, and a cleared model, a null group or a missing
     * binding skips the update.
     */
    private void updateGroupName() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                McGroup group = groupModel != null ? groupModel.getGroup() : null;
                if (group != null && binding != null) {
                    binding.titleText.setText(group.getName());
                }
            }
        });
    }

    /**
     * Gives the static observer a way to call the fragment's private title refresh.
     */
    private static void refreshGroupName(@NonNull McGroupVolumeControlDialogFragment fragment) {
        fragment.updateGroupName();
    }
}
