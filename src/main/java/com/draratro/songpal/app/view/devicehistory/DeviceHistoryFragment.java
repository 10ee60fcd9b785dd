/*
 * Lists devices and multi-room groups that the registries still know but no longer see, lets the
 * user tick entries, and forgets the ticked ones once the user confirms. createDeviceHistoryItems
 * rebuilds historicalItems from the device and group registries and turns each entry into a
 * DeviceHistoryItem whose position is its index there, so adapter callbacks map back to
 * historicalItems by that index. selectedItems holds the ticked entries, survives recreation
 * through the saved-state bundle, and sets whether the remove button is enabled. The remove button
 * opens a confirmation dialog as a child fragment, and its positive button calls onDialogClick,
 * which forgets the selection and navigates back. foundationService arrives through an event-bus
 * subscription, and the list-building code reads it when the view is created.
 */
package com.draratro.songpal.app.view.devicehistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.app.view.DialogListener;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.PreferenceHistoryListFragmentBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.MrGroupRegistry;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Device History
 */
public class DeviceHistoryFragment extends Fragment implements DialogListener {

    private static final String TAG = "DeviceHistoryFragment";

    /**
     * Bundle key under which selectedItems is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SELECTED_DEVICES_KEY = "SELECTED_DEVICE_LIST";

    /**
     * Rebuilt on every createDeviceHistoryItems call, and the index of each entry equals the
     * position of its DeviceHistoryItem.
     */
    private ArrayList<HistoricalListItem> historicalItems = new ArrayList<>();

    /**
     * Matched against historicalItems by equals rather than identity, so copies restored from a
     * bundle still match the freshly built entries.
     */
    private ArrayList<HistoricalListItem> selectedItems = new ArrayList<>();

    private FoundationService foundationService;

    private PreferenceHistoryListFragmentBinding binding;

    /**
     * Returns false when either side is null, so two nulls never count as equal here.
     */
    private static boolean isEqualNonNull(Object o1, Object o2) {
        return o1 != null && o2 != null && o1.equals(o2);
    }


    /**
     * Orders rows by ascending position. Positions are list indices starting at 0, so the
     * subtraction cannot overflow.
     */
    private static class DeviceHistoryItemComparator implements Comparator<DeviceHistoryItem> {
        @Override
        public int compare(DeviceHistoryItem lhs, DeviceHistoryItem rhs) {
            return lhs.position - rhs.position;
        }
    }

    /**
     * Rebuilds historicalItems and returns one row per entry, with each row marked selected when
     * an equal entry is already in selectedItems.
     */
    private ArrayList<DeviceHistoryItem> createDeviceHistoryItems() {
        // Clearing is needed because this runs on every view creation. Without it, entries would
        // repeat and indices would stop matching positions.
        historicalItems.clear();
        // Devices are added before groups. For example, two missing devices and one missing group
        // produce positions 0 and 1 for the devices and 2 for the group.
        addMissingDevices();
        addMissingGroups();
        ArrayList<DeviceHistoryItem> deviceHistoryItems = new ArrayList<>();
        int i = 0;
        for (HistoricalListItem historicalListItem : historicalItems) {
            if (historicalListItem.group != null) {
                // A group row takes the capability of its master device from the group's
                // capability map and shows the group's own name.
                Capability groupCapability = foundationService.getFoundation().getMrGroupRegistry().buildCapabilityMap(historicalListItem.group).get(historicalListItem.group.masterId);
                deviceHistoryItems.add(new DeviceHistoryItem(i, groupCapability, historicalListItem.group.groupName, containsItem(selectedItems, historicalListItem), true));
            } else {
                DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
                // A device row passes no name, so the four-argument constructor derives the name
                // from the capability.
                deviceHistoryItems.add(new DeviceHistoryItem(i, deviceRegistry.getCapability(historicalListItem.deviceId), containsItem(selectedItems, historicalListItem), false));
            }
            i++;
        }
        // Positions were assigned in loop order, so sorting by position keeps that order.
        Collections.sort(deviceHistoryItems, new DeviceHistoryItemComparator());
        return deviceHistoryItems;
    }

    /**
     * Adds an entry for each id in getDeviceIds that has no Device with an equal id among
     * getAllDevices. Because matching uses isEqualNonNull, a null id never matches and is always
     * added.
     */
    private void addMissingDevices() {
        DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
        Collection<Device> devices = deviceRegistry.getAllDevices();

        for (DeviceId deviceId : deviceRegistry.getDeviceIds()) {
            //find device, deviceId
            Device matchedDevice = null;
            for (Device device : devices) {
                if (isEqualNonNull(deviceId, device.getId())) {
                    matchedDevice = device;
                    break;
                }
            }
            //null result, add to the historical ones
            if (matchedDevice == null) {
                historicalItems.add(new HistoricalListItem(deviceId));
            }
        }
    }

    private void addMissingGroups() {
        MrGroupRegistry mrGroupRegistry = foundationService.getFoundation().getMrGroupRegistry();
        Collection<MrGroup> observedGroups = mrGroupRegistry.getObservedGroups();
        // getGroups is copied because removeAll changes the collection it is called on. What
        // remains is every known group that is not currently observed.
        Collection<MrGroup> allGroups = new ArrayList<>(mrGroupRegistry.getGroups());
        allGroups.removeAll(observedGroups);
        for (MrGroup group : allGroups) {
            historicalItems.add(new HistoricalListItem(group));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = this.getActivity();
        if (activity != null) {
            // Asks the activity to rebuild its options menu for this screen.
            activity.invalidateOptionsMenu();
        }
        // Registration lets onSongPalServicesBound receive foundationService. It is paired with
        // unregister in onDestroy.
        BusProvider.getBus().register(this);
        ArrayList<HistoricalListItem> items = null;
        if (savedInstanceState != null) {
            // Any failure while reading the bundle is logged and ignored, which leaves the
            // selection empty.
            try {
                items = savedInstanceState.getParcelableArrayList(SELECTED_DEVICES_KEY);
            } catch (Exception e) {
                SpLog.debug(TAG, "onCreate: exception ", e);
            }
        }
        // Keeps the initial empty list when nothing was restored, so selectedItems is never null.
        if (items != null) {
            selectedItems = items;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.e3);
        binding = PreferenceHistoryListFragmentBinding.inflate(inflater, container, false);
        if (binding != null) {
            try {
                binding.textView.setText(R.string.t7);
                binding.emptyText.setText(R.string.J8);
                // Enabled only when a restored selection is non-empty.
                binding.removeButton.getRoot().setEnabled(selectedItems.size() > 0);
                binding.removeButton.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog();
                    }
                });
                binding.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });
                DeviceHistoryListAdapter.SelectListener selectListener = new DeviceHistoryListAdapter.SelectListener() {
                    @Override
                    public void onSelectChanged(DeviceHistoryItem deviceHistoryItem, boolean selected) {
                        // Maps the row back to its source entry by position. This relies on
                        // historicalItems not being rebuilt between list creation and the tap.
                        int index = deviceHistoryItem.position;
                        if (selected) {
                            selectedItems.add(historicalItems.get(index));
                        } else {
                            removeSelectedItem(historicalItems.get(index));
                        }
                        deviceHistoryItem.selected = selected;
                        // Enable remove button if at least 1 selectedItem
                        if (binding != null) {
                            // The binding is checked again because the view may have been
                            // destroyed since the listener was created.
                            binding.removeButton.getRoot().setEnabled(selectedItems.size() > 0);
                        }
                    }
                };
                // This must run before the emptiness check below, because it is what fills
                // historicalItems.
                ArrayList<DeviceHistoryItem> deviceHistoryItems = createDeviceHistoryItems();

                DeviceHistoryListAdapter adapter = new DeviceHistoryListAdapter(deviceHistoryItems, selectListener);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                binding.recyclerView.setAdapter(adapter);
                // The empty-state text is shown only when there are no entries to forget.
                if (historicalItems.size() > 0) {
                    binding.emptyText.setVisibility(View.GONE);
                } else {
                    binding.emptyText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure is only logged, and the root view is still returned even if set-up
                // stopped partway.
                SpLog.debug(TAG, "onCreateView: exception while historic device list init", e);
            }
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Drops the view binding so the fragment holds no views after they are destroyed.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ticked entries so that onCreate can restore them after recreation.
        outState.putParcelableArrayList(SELECTED_DEVICES_KEY, selectedItems);
    }

    @Override
    public void onDialogClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so any call to this callback forgets every selected
        // entry. In this file only the dialog's positive button makes the call.
        forgetHistoricalItems(selectedItems);
        Activity activity = getActivity();
        activity.onBackPressed();
    }

    /**
     * For a group entry, passes the group to the group registry's addGroup. For a device entry,
     * removes the device from the device registry and resets its stored tandem capability.
     */
    private void forgetHistoricalItems(ArrayList<HistoricalListItem> selectedItems) {
        for (HistoricalListItem historicalListItem : selectedItems) {
            if (historicalListItem.group != null) {
                foundationService.getFoundation().getMrGroupRegistry().addGroup(historicalListItem.group);
            } else {
                foundationService.getFoundation().getDeviceRegistry().removeDevice(historicalListItem.deviceId, true);
                TandemCapabilityDbUtil.resetCapability(historicalListItem.deviceId, SongPal.getContext().getApplicationContext());
            }
        }
    }

    /**
     * Removes the selected device from SelectedDevice list
     */
    private void removeSelectedItem(HistoricalListItem selectedItem) {

        // Searches by equals so that an equal but separate instance, such as one restored from a
        // bundle, is the one removed.
        HistoricalListItem itemFound = null;
        for (HistoricalListItem historicalListItem : selectedItems) {
            if (isEqualNonNull(historicalListItem, selectedItem)) {
                itemFound = historicalListItem;
                break;
            }
        }
        selectedItems.remove(itemFound);
    }

    /**
     * Confirmation dialog for forgetting the selected entries. Its positive button reports back
     * through DialogListener.
     */
    public static class DeleteDeviceHistoryDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.u7)
                    .setCancelable(true)
                    .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogListener listener;
                            // showDeleteDialog uses the child fragment manager, so the parent
                            // fragment is normally the list fragment, and the activity is the
                            // fallback.
                            if (getParentFragment() == null) {
                                listener = (DialogListener) getActivity();
                            } else {
                                listener = (DialogListener) getParentFragment();
                            }
                            if (listener != null) {
                                listener.onDialogClick(dialog, which);
                            }
                        }
                    })
                    .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // The later calls override the builder's setCancelable(true), so back presses and
            // outside taps do not close the dialog, and only its two buttons do.
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            setCancelable(false);

            return dialog;
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event and keeps its current service reference.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
    }

    public static DeviceHistoryFragment newInstance() {
        return new DeviceHistoryFragment();
    }

    /**
     * Equality check through isEqualNonNull, so a null entry is never reported as contained.
     */
    private boolean containsItem(ArrayList<HistoricalListItem> selectedItems, HistoricalListItem historicalListItem) {
        for (HistoricalListItem item : selectedItems) {
            if (isEqualNonNull(item, historicalListItem)) {
                return true;
            }
        }
        return false;
    }

    private void showDeleteDialog() {
        // Shown through the child fragment manager so the dialog can find this fragment with
        // getParentFragment.
        new DeleteDeviceHistoryDialogFragment().show(getChildFragmentManager(), "DEVICE_HISTORY_DELETE");
    }

    /**
     * One entry that can be forgotten: either a device id on its own, or a group whose master id
     * is stored as deviceId.
     */
    static class HistoricalListItem implements Parcelable {
        DeviceId deviceId;
        MrGroup group;

        HistoricalListItem(DeviceId deviceId) {
            this.deviceId = deviceId;
        }

        HistoricalListItem(MrGroup group) {
            this.deviceId = group.masterId;
            this.group = group;
        }

        /**
         * Fields are read in the same order writeToParcel writes them. A missing or non-UUID value
         * is replaced with a random id, so deviceId is always set after restoring.
         */
        protected HistoricalListItem(Parcel in) {
            Serializable deIdUuid = in.readSerializable();
            if (deIdUuid instanceof UUID) {
                this.deviceId = DeviceId.of((UUID) deIdUuid);
            } else {
                this.deviceId = DeviceId.of(UUID.randomUUID());
            }
            this.group = in.readParcelable(MrGroup.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the UUID of the id is written, and createFromParcel rebuilds the DeviceId from
            // it.
            dest.writeSerializable(this.deviceId.getUuid());
            dest.writeParcelable(group, flags);
        }

        /**
         * Equal when both deviceId and group match, with two nulls counting as equal here, unlike
         * isEqualNonNull. So a device entry and a group entry with the same master id are
         * different.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HistoricalListItem)) return false;

            HistoricalListItem that = (HistoricalListItem) o;

            if (deviceId != null && that.deviceId != null) {
                if (!deviceId.equals(that.deviceId)) return false;
            } else if (deviceId != null || that.deviceId != null) {
                return false;
            }
            return group != null && that.group != null
                    ? group.equals(that.group) : group == null && that.group == null;
        }

        /**
         * Lets the saved-state bundle rebuild the list of entries through the Parcel constructor.
         */
        public static final Creator<HistoricalListItem> CREATOR = new Creator<HistoricalListItem>() {
            @Override
            public HistoricalListItem createFromParcel(Parcel in) {
                return new HistoricalListItem(in);
            }

            @Override
            public HistoricalListItem[] newArray(int size) {
                return new HistoricalListItem[size];
            }
        };
    }

    /**
     * Row model for the adapter. position is the index of the matching entry in historicalItems,
     * and selected mirrors the row's check box.
     */
    class DeviceHistoryItem {
        int position;
        Capability capability;
        String name;
        final boolean isGroup;
        boolean selected;

        public DeviceHistoryItem(int position, Capability capability, boolean selected, boolean isGroup) {
            // Derives the display name from the capability, which is the path used for device
            // rows.
            this(position, capability, DeviceUtil.getCapabilityName(capability), selected, isGroup);
        }

        public DeviceHistoryItem(int position, Capability capability, String name, boolean selected, boolean isGroup) {
            this.position = position;
            this.capability = capability;
            this.name = name;
            this.selected = selected;
            this.isGroup = isGroup;
        }
    }
}
