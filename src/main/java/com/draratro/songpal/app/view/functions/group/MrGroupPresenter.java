/*
 * Builds the speaker-selection screen for one device and turns the user's choices into a request
 * to create, change or dissolve a multi-room group. loadDevices reads the group and device
 * registries and fills the adapter's free and grouped lists. It also picks the action-log target
 * and tells the view whether Done may be pressed. Checkbox requests from the adapter pass through
 * onItemCheckedChanged, which can refuse them. submitChanges collects every checked row, chooses a
 * GroupOperationType and calls MrGroupOrganizer. Its result callbacks are posted back to the main
 * looper, and they read the view field when they run, so a view attached later through setView
 * gets the outcome.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.MrGroupLog;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.protocol.upnp.MrGroupUtils;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.MrGroupRegistry;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class MrGroupPresenter {
    private final DeviceId deviceId;

    private final DeviceRegistry deviceRegistry;

    private final MrGroupRegistry groupRegistry;

    public final SelectSpeakerAdapter speakerAdapter;
    /**
     * Fixed when the presenter is built, from whether the device already belongs to an MR group;
     * reload and loadDevices never recompute it, so the screen stays in create or edit behaviour
     * for the presenter's lifetime.
     */
    private final boolean isGrouped;
    private final FoundationService service;

    /**
     * Assigned in loadDevices: a RemoteDeviceLog for a lone device or an MrGroupLog for a group;
     * onCancel and onDone log through it in create mode.
     */
    private TargetLog actionLog;

    /**
     * Not final because setView can swap it; the organizer callbacks read this field when they
     * run, not the view passed to the constructor.
     */
    private MrGroupView view;

    MrGroupPresenter(Activity activity,
                     FoundationService service,
                     MrGroupView view,
                     final DeviceId deviceId) {
        this.service = service;
        deviceRegistry = service.getFoundation().getDeviceRegistry();
        groupRegistry = service.getFoundation().getMrGroupRegistry();

        isGrouped = (groupRegistry.findGroupByDeviceId(deviceId) != null);
        // The listener maps canCheck to checked=false and canUncheck to checked=true, so inside
        // onItemCheckedChanged the flag describes the item's current state, not the requested one.
        speakerAdapter = new SelectSpeakerAdapter(activity,
                new SelectSpeakerAdapter.ItemCheckedChangeListener() {
                    @Override
                    public boolean canCheck(SelectSpeakerAdapter.DeviceItem item,
                                            int position) {
                        return onItemCheckedChanged(item, false, position);
                    }

                    @Override
                    public boolean canUncheck(SelectSpeakerAdapter.DeviceItem item,
                                              int position) {
                        return onItemCheckedChanged(item, true, position);
                    }
                },
                isGrouped ? SelectSpeakerAdapter.Mode.MR_GROUP_CREATE : SelectSpeakerAdapter.Mode.MR_GROUP_EDIT
        );
        this.view = view;
        this.deviceId = deviceId;
        // Runs last because loadDevices uses view, deviceId and speakerAdapter, and all three must
        // be assigned first.
        loadDevices();
    }

    public void loadDevices() {
        MrGroup group = groupRegistry.findGroupByDeviceId(deviceId);

        if (group == null) {
            // No group: the device is shown on its own, and the free list holds every other
            // available ungrouped device.
            actionLog = new RemoteDeviceLog(deviceRegistry.getDevice(deviceId));

            view.showDevice(deviceRegistry.getDevice(deviceId));

            List<SelectSpeakerAdapter.DeviceItem> freeDevices = buildUngroupedDeviceItems();
            // The device being edited is removed from the free list so it cannot be picked as its
            // own partner; the loop stops at the first match.
            for (Iterator<SelectSpeakerAdapter.DeviceItem> it = freeDevices.iterator(); it.hasNext();) {
                SelectSpeakerAdapter.DeviceItem item = it.next();
                if (deviceId.equals(item.deviceId)) {
                    it.remove();
                    break;
                }
            }

            speakerAdapter.setFreeDevices(freeDevices);
            speakerAdapter.setGroupedDevices(buildGroupDeviceItems());
        } else {
            // Grouped: rows for the current group's members are dropped from the grouped list, and
            // its slaves are put in the free list already checked, so submitting with no changes
            // gives back the same slave set.
            actionLog = new MrGroupLog(group, service.getFoundation());

            view.showGroup(group);

            List<SelectSpeakerAdapter.DeviceItem> groupDevices = buildGroupDeviceItems();
            for (Iterator<SelectSpeakerAdapter.DeviceItem> it = groupDevices.iterator(); it.hasNext();) {
                DeviceId groupDeviceId = it.next().deviceId;
                if (group.containsDevice(groupDeviceId)) {
                    it.remove();
                }
            }

            List<SelectSpeakerAdapter.DeviceItem> freeDevices = new ArrayList<>();
            for (DeviceId slaveId : group.slaveIds) {
                SpeakerDevice slave = deviceRegistry.getDevice(slaveId);
                // A slave listed in the group but missing from the device registry is left out of
                // the list and gets no row.
                if (slave == null) {
                    SpLog.warn(TAG, "Slave is not discovered yet");
                    continue;
                }
                SelectSpeakerAdapter.DeviceItem deviceItem = new SelectSpeakerAdapter.DeviceItem(slave, false, false,group.groupName);
                deviceItem.checked = true;
                freeDevices.add(deviceItem);
            }
            // Ungrouped devices follow the pre-checked slaves, so the current members are listed
            // first.
            freeDevices.addAll(buildUngroupedDeviceItems());

            speakerAdapter.setGroupedDevices(groupDevices);
            speakerAdapter.setFreeDevices(freeDevices);
        }

        view.setAdapter(speakerAdapter);

        updateButtonState();

    }

    boolean isRecreationNeeded() {
        // True when the screen was opened for a grouped device but the service no longer holds an
        // MrGroupModel for it.
        return isGrouped && service.getMrGroupModel(deviceId) == null;
    }

    void onCancel() {
        // Only create mode logs the cancel; editing an existing group records nothing here.
        if (!isGrouped) {
            actionLog.onUiPartSelected(AlUiPart.GROUP_CREATION_NEGATIVE);
        }
        view.hideProgress();
    }

    /**
     * Marks the row at the adapter's display index as checked and redraws only that row; in create
     * mode Done is then enabled exactly when at least one device is checked.
     */
    void moveItemToGroup(int index) {
        SelectSpeakerAdapter.DeviceItem item = (SelectSpeakerAdapter.DeviceItem) speakerAdapter.getDisplayItem(index);
        item.checked = true;
        speakerAdapter.refreshItem(index);

        if (!isGrouped) {
            view.setLoading(speakerAdapter.countCheckedDevices() != 0);
        }
    }

    void moveItemFromGroup(int index) {
        SelectSpeakerAdapter.DeviceItem item = (SelectSpeakerAdapter.DeviceItem) speakerAdapter.getDisplayItem(index);
        item.checked = false;
        speakerAdapter.refreshItem(index);

        if (!isGrouped) {
            view.setLoading(speakerAdapter.countCheckedDevices() != 0);
        }
    }

    /**
     * In create mode this only logs and shows progress, and no group request is sent here; in edit
     * mode it submits at once with no explicit name.
     */
    void onDone() {
        if (!isGrouped) {
            actionLog.onUiPartSelected(AlUiPart.GROUP_CREATION_POSITIVE);
            view.showProgress();
        } else {
            submit();
        }
    }

    /**
     * A null name makes createGroup generate one from the device's display name.
     */
    void submit() {
        submitChanges(null);
    }

    void submitChanges(String groupName) {

        // Checked rows from both lists are merged into a set, so a device listed twice is counted
        // once.
        Set<DeviceId> newSelection = new HashSet<>();
        for (SelectSpeakerAdapter.DeviceItem item : speakerAdapter.getFreeDevices()) {
            if (item.checked) {
                newSelection.add(item.deviceId);
            }
        }
        for (SelectSpeakerAdapter.DeviceItem item : speakerAdapter.getGroupedDevices()) {
            if (item.checked) {
                newSelection.add(item.deviceId);
            }
        }

        // When editing, the call stops without any request if the group has vanished from the
        // registry or the checked set equals the group's current slaveIds.
        if (isGrouped) {
            MrGroup group = groupRegistry.findGroupByDeviceId(deviceId);

            if (group == null) {
                view.hideProgress();
                return;
            }

            Set<DeviceId> selectionCopy = new HashSet<>(newSelection);
            if (group.slaveIds.equals(selectionCopy)) {
                view.hideProgress();
                return;
            }
        }

        // Grouped with a non-empty selection gives UPDATE, and an empty selection falls through to
        // DELETE. Ungrouped with nothing checked gives NONE; otherwise the device itself is added,
        // so picking two speakers creates a group of three.
        GroupOperationType operationType;
        if (isGrouped) {
            if (!newSelection.isEmpty()) {
                operationType = GroupOperationType.UPDATE;
            } else if (newSelection.size() >= 2) {
                operationType = GroupOperationType.CREATE;
            } else {
                operationType = GroupOperationType.DELETE;
            }
        } else {
            if (newSelection.isEmpty()) {
                operationType = GroupOperationType.NONE;
            } else {
                operationType = GroupOperationType.CREATE;
                newSelection.add(deviceId);
            }
        }

        switch (operationType) {
            case CREATE:
                createGroup(deviceId, newSelection, groupName);
                break;
            case UPDATE:
                updateGroup(newSelection);
                break;
            case DELETE:
                deleteGroup();
                break;
            case NONE:
                view.hideProgress();
                break;
        }
    }

    /**
     * Lets a recreated screen reattach; callbacks still pending will report to this view.
     */
    public void setView(MrGroupView view) {
        this.view = view;
    }

    /**
     * Redraws the header and reattaches the existing adapter without rebuilding its lists, so
     * checked states survive.
     */
    public void reload() {
        MrGroup group = groupRegistry.findGroupByDeviceId(deviceId);
        if (group != null) {
            view.showGroup(group);
        } else {
            view.showDevice(deviceRegistry.getDevice(deviceId));
        }
        view.setAdapter(speakerAdapter);
        updateButtonState();
    }

    private void createGroup(DeviceId deviceId,
                             final Set<DeviceId> deviceIds, final String groupName) {
        final MrGroupOrganizer groupOrganizer = new MrGroupOrganizer(service);
        String name;
        // With no name given, the device's display name, or an empty string if the device or its
        // capability is missing, is passed to generateGroupName together with the observed groups.
        if (groupName == null) {
            Device device = deviceRegistry.getDevice(deviceId);
            String deviceName = device != null && device.getCapability() != null ?
                    device.getCapability().getDisplayName() : "";
            // Generate group name
            name = MrGroupUtils.generateGroupName(deviceName, groupRegistry.getObservedGroups());
        } else {
            name = groupName;
        }

        // The trailing long argument is 30 000 here and in updateGroup, and 5000 in deleteGroup.
        groupOrganizer.createGroup(deviceId, deviceIds, name,
                new MrGroupOrganizer.ResultCallback() {
                    @Override
                    public void onResult(final MrGroup group) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result is handled on the main looper, and a detached view
                                // means the result is dropped.
                                if (view == null) {
                                    return;
                                }
                                view.showOperationError(GroupOperationType.CREATE);
                                // A non-null group is stored in the registry before the view shows
                                // it; a null result closes the screen.
                                if (group != null) {
                                    service.getFoundation().getMrGroupRegistry().updateGroup(group);
                                    view.showGroupInfo(group);
                                } else {
                                    view.finishView();
                                }
                            }
                        });
                    }
                }, 30_000L);
        view.showOperationStart(GroupOperationType.CREATE);

    }

    /**
     * Dissolves the group by calling joinGroup with an empty member set. A null result shows an
     * error and an empty state, and any group returned closes the screen.
     */
    private void deleteGroup() {
        final MrGroupOrganizer groupOrganizer = new MrGroupOrganizer(service);
        groupOrganizer.joinGroup(deviceId, new HashSet<DeviceId>(), new MrGroupOrganizer.ResultCallback() {
            @Override
            public void onResult(final MrGroup group) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (group == null) {
                            view.showOperationError(GroupOperationType.DELETE);
                            view.showEmpty();
                        } else {
                            view.finishView();
                        }
                    }
                });
            }
        }, 5000L);
        view.showOperationStart(GroupOperationType.DELETE);
    }

    /**
     * Asks joinGroup to make the checked set the new member list of this device's group.
     */
    private void updateGroup(final Set<DeviceId> deviceIds) {
        final MrGroupOrganizer groupOrganizer = new MrGroupOrganizer(service);
        groupOrganizer.joinGroup(deviceId, deviceIds,
                new MrGroupOrganizer.ResultCallback() {
                    @Override
                    public void onResult(final MrGroup group) {
                        // The registry is updated on the callback's own thread before anything is
                        // posted, so a returned group is recorded even when no view is attached.
                        if (group != null) {
                            service.getFoundation().getMrGroupRegistry().updateGroup(group);
                        }
                        if (view == null) {
                            return;
                        }
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.showOperationError(GroupOperationType.UPDATE);
                                if (group != null) {
                                    view.hideProgress();
                                } else {
                                    view.finishView();
                                }
                            }
                        });
                    }
                }, 30_000L);
        view.showOperationStart(GroupOperationType.UPDATE);
    }

    /**
     * Lists every device already taken: for each observed MR group, the master row with flags
     * true,true and each slave row with true,false, then one true,true row per live MC group named
     * after it.
     */
    private List<SelectSpeakerAdapter.DeviceItem> buildGroupDeviceItems() {
        List<SelectSpeakerAdapter.DeviceItem> deviceItems = new ArrayList<>();
        for (MrGroup group : groupRegistry.getObservedGroups()) {
            // A missing master is logged, but its slaves that are still in the registry are listed
            // all the same; missing slaves are skipped without a log.
            SpeakerDevice master = deviceRegistry.getDevice(group.masterId);
            if (master != null) {
                deviceItems.add(new SelectSpeakerAdapter.DeviceItem(master, true, true, group.groupName));
            } else {
                SpLog.warn(TAG, "Master device not available");
            }
            for (DeviceId slaveId : group.slaveIds) {
                SpeakerDevice slave = deviceRegistry.getDevice(slaveId);
                if (slave == null) {
                    continue;
                }
                deviceItems.add(new SelectSpeakerAdapter.DeviceItem(slave, true, false, group.groupName));
            }
        }
        for (McGroup mcGroup : service.getFoundation().getMcGroupRegistry().getAliveGroups()) {
            SpeakerDevice device = deviceRegistry.getDevice(mcGroup.getDeviceId());
            deviceItems.add(new SelectSpeakerAdapter.DeviceItem(device, true, true, mcGroup.getName()));
        }
        return deviceItems;
    }

    /**
     * Lists devices whose UPnP side exists and is available and that belong to neither an MR group
     * nor an MC group; these rows have both flags false and no group name.
     */
    private List<SelectSpeakerAdapter.DeviceItem> buildUngroupedDeviceItems() {
        List<SelectSpeakerAdapter.DeviceItem> deviceItems = new ArrayList<>();
        for (Device device : deviceRegistry.getAllDevices()) {
            if (device.getUpnp() != null && device.getUpnp().isAvailable()) {
                if (groupRegistry.findGroupByDeviceId(device.getId()) == null && service.getFoundation().getMcGroupRegistry().getGroup(device.getId()) == null) {
                    deviceItems.add(new SelectSpeakerAdapter.DeviceItem(device, false, false, null));
                }
            }
        }
        return deviceItems;
    }

    /**
     * Returns whether the adapter may apply the change. In edit mode a check request on the device
     * itself is refused and its row refreshed. An uncheck request on a selectable row other than
     * the device is refused and passed to view.selectDeviceItem.
     */
    private boolean onItemCheckedChanged(SelectSpeakerAdapter.DeviceItem item, boolean checked, int itemPosition) {
        if (isGrouped && !checked && deviceId.equals(item.deviceId)) {
            view.updateDeviceItem(item, itemPosition);
            return false;
        }

        if (item.selectable && !deviceId.equals(item.deviceId) && checked) {
            view.selectDeviceItem(item, itemPosition);
            return false;
        }

        // In create mode, Done follows the count before the change: with 0 checked, a check turns
        // it on, and with 1 checked, an uncheck turns it off.
        if (!isGrouped && checked && speakerAdapter.countCheckedDevices() == 0) {
            view.setLoading(true);
        } else if (!isGrouped && !checked && speakerAdapter.countCheckedDevices() == 1) {
            view.setLoading(false);
        }
        return true;
    }

    /**
     * A new Handler on the main looper each time, so organizer callbacks can post from whatever
     * thread they run on.
     */
    private void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void updateButtonState() {
        if (isGrouped) {
            /*
              In case of group editing, you can always press "Done".
             */
            view.setLoading(true);
        } else {
            /*
              In case of not grouped speaker, you should select at least one speaker.
             */
            view.setLoading(speakerAdapter.countCheckedDevices() != 0);
        }
    }

    /**
     * NONE sends no request and only hides the progress indicator.
     */
    protected static enum GroupOperationType {
        CREATE,
        UPDATE,
        DELETE,
        NONE
    }

    private static final String TAG = MrGroupPresenter.class.getSimpleName();
}
