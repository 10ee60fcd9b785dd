/*
 * Shows a multi-room group volume dialog. A list holds one volume row per device, with the master
 * first and then the slaves, and group-wide buttons drive the group's own volume model and
 * controller. GroupDeviceAdapter fills the list and gives each new row view a
 * SingleVolumeControlHolder, which it binds to a DeviceModel and starts on every getView. A weakly
 * held observer on the group model rebuilds the list on SLAVE_CHANGED and reposts the group name
 * on NAME_CHANGED, both on the main thread. setGroupModel must come before onCreateDialog.
 * onDestroyView unsubscribes, detaches the buttons and stops every row holder the adapter created.
 */
package com.draratro.songpal.app.view.functions.player.volume;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.databinding.VolumecontrolMrgroupvolumeBinding;
import com.draratro.songpal.util.SpLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * Fragment for Multi Room Group volume control dialog.
 */
public class MrGroupVolumeControlDialogFragment extends DialogFragment {
    private static final String TAG = "MrGroupVolumeControlDialogFragment";

    @Nullable
    private MrGroupModel groupModel;

    @Nullable
    private VolumecontrolMrgroupvolumeBinding binding;

    /**
     * Created in onCreateDialog only when a model is set; the observer checks it for null because
     * SLAVE_CHANGED can arrive before the dialog exists or after teardown.
     */
    @Nullable
    private GroupDeviceAdapter deviceAdapter;

    @Nullable
    private VolumeButtonHandler buttonHandler;


    /**
     * One instance for the fragment's life, so setGroupModel and onDestroyView remove the same
     * registration that addObserver made.
     */
    private final GroupModelObserver groupModelObserver = new GroupModelObserver(this);

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Create view
        binding = VolumecontrolMrgroupvolumeBinding.inflateAttached(LayoutInflater.from(getActivity()), null, false);
        RelativeLayout dialogView = binding.getRoot();

        // Setup Mr group volume controller
        if (groupModel != null) {
            // The adapter keeps its own reference to the model, used to rebuild the rows after
            // groupModel is cleared in the fragment.
            deviceAdapter = new GroupDeviceAdapter(getContext(), groupModel);
            binding.volumeList.setAdapter(deviceAdapter);

            // These buttons act on the group's own volume model and controller, separate from the
            // per-device rows in the list.
            buttonHandler = new VolumeButtonHandler(
                    binding.secondButton,
                    binding.firstButton,
                    binding.checkableButton,
                    groupModel.getVolumeModel(),
                    groupModel.getVolumeController(),
                    true,
                    null,
                    false,
                    true,
                    null
            );
            buttonHandler.attachListeners();

            // The first name is set directly here; later changes arrive through updateGroupName
            // from the observer.
            binding.groupName.setText(groupModel.getGroupName());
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
            // Notifications are stopped first, then the group buttons are detached, then the
            // handlers of every row holder the adapter ever created are stopped.
            groupModel.deleteObserver(groupModelObserver);
            buttonHandler.detachListeners();
            GroupDeviceAdapter.release(deviceAdapter);
            groupModel = null;
        }

        binding = null;

        super.onDestroyView();
    }

    public void setGroupModel(@NonNull MrGroupModel groupModel) {
        // Any earlier model is unsubscribed before replacement; passing the same model again
        // leaves one registration.
        if (this.groupModel != null) {
            this.groupModel.deleteObserver(groupModelObserver);
        }

        this.groupModel = groupModel;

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
     * Holds the fragment weakly; if it has been collected, the observer removes itself from the
     * notifying observable and returns.
     */
    private static class GroupModelObserver implements Observer {
        @NonNull
        private final WeakReference<MrGroupVolumeControlDialogFragment> fragmentRef;

        private GroupModelObserver(@NonNull MrGroupVolumeControlDialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void update(Observable o, Object arg) {
            MrGroupVolumeControlDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                SpLog.warn(TAG, "GroupModel observer leaked");
                o.deleteObserver(this);
                return;
            }

            // Only MrGroupModel.ChangeType arguments are handled; null or other argument types do
            // nothing.
            if (arg instanceof MrGroupModel.ChangeType) {
                MrGroupModel.ChangeType changeType = (MrGroupModel.ChangeType) arg;
                switch (changeType) {
                    case SLAVE_CHANGED:
                        // The list is rebuilt and the adapter notified on the main thread, where
                        // getCount and getView read the same items list.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.deviceAdapter != null) {
                                    GroupDeviceAdapter.refresh(fragment.deviceAdapter);
                                    fragment.deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                    // The new name is read from the model when the posted runnable runs, not from
                    // this notification.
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
     * Adapts the group's devices to volume rows, with position 0 always the master; each row view
     * owns one holder, stored in the view's tag.
     */
    private static class GroupDeviceAdapter extends BaseAdapter {
        private final Context context;
        private final MrGroupModel groupModel;
        private final List<DeviceModel> items = new ArrayList<>();
        /**
         * Gets one entry per freshly inflated row view and none for recycled ones, so
         * releaseHolders can reach every holder that was started.
         */
        private Set<SingleVolumeControlHolder> holders = new HashSet<>();

        private GroupDeviceAdapter(Context context, MrGroupModel groupModel) {
            this.context = context;
            this.groupModel = groupModel;

            rebuildItems();
        }

        static void refresh(@NonNull GroupDeviceAdapter adapter) {
            adapter.rebuildItems();
        }

        static void release(@NonNull GroupDeviceAdapter adapter) {
            adapter.releaseHolders();
        }

        /**
         * Clears and refills the list from the model; for example, master M with slaves [A, B]
         * gives items [M, A, B], a count of 3, and M drawn as master at position 0.
         */
        private void rebuildItems() {
            items.clear();

            items.add(groupModel.getMasterModel());
            items.addAll(groupModel.getSlaveModels());
        }

        private void releaseHolders() {
            // Stops each holder whether or not its row is currently shown.
            for (SingleVolumeControlHolder holder : holders) {
                holder.stopHandlers();
            }
        }

        @Override
        public DeviceModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the DeviceModel's hashCode widened to long, so it follows that class's
            // hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view already carries its holder in its tag, so only fresh inflations
            // create and register a new holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.t5, parent, false);
                SingleVolumeControlHolder holder = new SingleVolumeControlHolder(convertView, null);
                holders.add(holder);
                convertView.setTag(holder);
            }

            SingleVolumeControlHolder viewHolder = (SingleVolumeControlHolder) convertView.getTag();
            // bind stops the handlers from the row's previous item and builds new ones, which
            // startHandlers then attaches; only position 0 gets the master styling.
            viewHolder.bind(getItem(position), position == 0);
            viewHolder.startHandlers();
            return convertView;
        }
    }

    /**
     * Posted so that calls from observer threads touch the view on the main thread; the binding
     * check skips the update after onDestroyView.
     */
    private void updateGroupName() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (binding != null) {
                    // groupModel is read here when the runnable runs, not when it was posted.
                    binding.groupName.setText(groupModel.getGroupName());
                }
            }
        });
    }

    private static void refreshGroupName(@NonNull MrGroupVolumeControlDialogFragment fragment) {
        fragment.updateGroupName();
    }
}
