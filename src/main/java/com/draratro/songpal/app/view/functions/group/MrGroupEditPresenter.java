/*
 * Drives a screen for choosing which speakers join a multi-room group around one device. The
 * screen can form a new group, or change or dissolve the group the device already belongs to. The
 * constructor reads the device and group registries, fills a SelectSpeakerAdapter with free and
 * already-grouped speakers, and hands it to the view. Checkbox changes pass through
 * onSpeakerChecked, which can refuse them, while OK and cancel lead to submitGroup, which turns
 * the checked items into a create, update, delete or no-op request to MrGroupOrganizer. Organizer
 * results are posted to the main thread before the view hides progress, closes or shows an error.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.actionlog.MrGroupLog;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.protocol.upnp.MrGroupUtils;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.MrGroupRegistry;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class MrGroupEditPresenter {
    private static final String TAG = MrGroupEditPresenter.class.getSimpleName();

    /**
     * Chosen by submitGroup; passing it to showProgress and hideProgress lets the view tell which
     * request is running, and NONE only closes the screen.
     */
    public enum GroupOperationType {
        CREATE,
        UPDATE,
        DELETE,
        NONE
    }

    private final DeviceId deviceId;

    final FoundationService foundationService;

    final MrGroupEditView view;

    private final DeviceRegistry deviceRegistry;

    private final MrGroupRegistry mrGroupRegistry;

    /**
     * Whether the device belonged to a multi-room group when the presenter was built; it stays
     * fixed for the presenter's life and picks edit or create behaviour throughout.
     */
    private final boolean isInGroup;

    private final SelectSpeakerAdapter speakerAdapter;

    /**
     * Action-log target set by setupSpeakerLists: the device itself when ungrouped, its group
     * otherwise; it is used only to log OK and cancel in the create flow.
     */
    private TargetLog targetLog;

    MrGroupEditPresenter(Activity activity, final FoundationService service, MrGroupEditView view, DeviceId deviceId) {

        this.foundationService = service;
        deviceRegistry = service.getFoundation().getDeviceRegistry();
        mrGroupRegistry = service.getFoundation().getMrGroupRegistry();
        isInGroup = mrGroupRegistry.getMrGroup(deviceId) != null;

        // Both checkbox callbacks defer to onSpeakerChecked, so the presenter can refuse a change
        // by returning false.
        speakerAdapter = new SelectSpeakerAdapter(activity, new SelectSpeakerAdapter.ItemCheckedChangeListener() {
            @Override
            public boolean onItemChecked(SelectSpeakerAdapter.DeviceItem deviceItem, int pos) {
                return onSpeakerChecked(deviceItem, true, pos);
            }

            @Override
            public boolean onItemUnchecked(SelectSpeakerAdapter.DeviceItem deviceItem, int pos) {
                return onSpeakerChecked(deviceItem, false, pos);
            }
        }, isInGroup ? SelectSpeakerAdapter.Mode.MR_GROUP_CREATE : SelectSpeakerAdapter.Mode.MR_GROUP_EDIT);

        this.view = view;
        this.deviceId = deviceId;
        // Must come last, because it reads deviceId and view, which are only assigned just above.
        setupSpeakerLists();
    }

    /**
     * Posts to the main looper so view updates run on the UI thread, whatever thread the organizer
     * calls back on; if the caller is itself on the main thread, the posted work runs only after
     * the caller returns.
     */
    private void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void updateGroup(Set<DeviceId> ids) {
        MrGroupOrganizer organizer = new MrGroupOrganizer(foundationService);
        organizer.updateGroup(deviceId, ids, new MrGroupOrganizer.ResultCallback() {
            @Override
            public void onResult(final MrGroup group) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.hideProgress(GroupOperationType.UPDATE);
                        if (group != null) {
                            foundationService.getFoundation().getMrGroupRegistry().putMrGroup(group);
                            view.close();
                        } else {
                            view.showError();
                        }
                    }
                });
            }
        }, 30000L);
        // Shown after the request starts; because the result is posted to the main thread, a call
        // made on that thread still sees showProgress before the posted hideProgress.
        view.showProgress(GroupOperationType.UPDATE);
    }

    private void createGroup(Set<DeviceId> ids, String accountName) {
        MrGroupOrganizer organizer = new MrGroupOrganizer(foundationService);
        // A missing name, as sent by submitDefault, falls back to a default built from the
        // existing groups.
        if (accountName == null) {
            accountName = MrGroupUtils.createDefaultGroupName(mrGroupRegistry.getMrGroups());
        }
        organizer.createGroup(ids, accountName, new MrGroupOrganizer.ResultCallback() {
            @Override
            public void onResult(final MrGroup group) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        view.hideProgress(GroupOperationType.CREATE);
                        if (group != null) {
                            foundationService.getFoundation().getMrGroupRegistry().putMrGroup(group);
                            view.onGroupCreated(group);
                        } else {
                            view.showError();
                        }
                    }
                });
            }
        }, 30000L);
        view.showProgress(GroupOperationType.CREATE);
    }

    /**
     * Returns false to refuse a checkbox change and makes the view restore the old state. Two
     * cases are refused: unchecking the edited device while editing its group, and checking a
     * master item other than the edited device, such as another group's master. Every other change
     * is accepted.
     */
    final boolean onSpeakerChecked(SelectSpeakerAdapter.DeviceItem item, boolean isChecked, int position) {
        boolean result = true;
        if (isInGroup && !isChecked && deviceId.equals(item.deviceId)) {
            result = false;
            view.setItemChecked(item, position);
        } else if (item.isMaster && !deviceId.equals(item.deviceId) && isChecked) {
            result = false;
            view.setItemUnchecked(item, position);
        }
        return result;
    }

    private void setupSpeakerLists() {
        // Two layouts. An ungrouped device offers free speakers and lists all grouped ones. A
        // grouped device offers its own members, pre-checked, followed by free speakers, and lists
        // only other groups' speakers.
        MrGroup mrGroup = mrGroupRegistry.getMrGroup(deviceId);
        if (mrGroup == null) {
            targetLog = new RemoteDeviceLog(deviceRegistry.getDevice(deviceId));
            view.showDeviceHeader(deviceRegistry.getDevice(deviceId));
            // The device being edited is not offered as a candidate
            List<SelectSpeakerAdapter.DeviceItem> ungroupedSpeakerItems = getUngroupedSpeakerItems();
            Iterator<SelectSpeakerAdapter.DeviceItem> it = ungroupedSpeakerItems.iterator();
            while (it.hasNext()) {
                SelectSpeakerAdapter.DeviceItem item = it.next();
                if (deviceId.equals(item.deviceId)) {
                    it.remove();
                    break;
                }
            }
            speakerAdapter.setAvailableItems(ungroupedSpeakerItems);
            speakerAdapter.setGroupedItems(getGroupedSpeakerItems());
        } else {
            targetLog = new MrGroupLog(mrGroup, foundationService.getFoundation());
            view.showGroup(mrGroup);
            // Starts from every grouped speaker and drops this group's own members, leaving only
            // those of other groups.
            List<SelectSpeakerAdapter.DeviceItem> groupedSpeakerItems = getGroupedSpeakerItems();
            Iterator<SelectSpeakerAdapter.DeviceItem> it = groupedSpeakerItems.iterator();
            while (it.hasNext()) {
                SelectSpeakerAdapter.DeviceItem item = it.next();
                if (mrGroup.contains(item.deviceId)) {
                    it.remove();
                }
            }
            List<SelectSpeakerAdapter.DeviceItem> groupedDeviceList = new ArrayList<>();
            // The master leads the list already checked, and slaves follow, also checked, so
            // submitting without changes selects the current membership.
            SelectSpeakerAdapter.DeviceItem masterItem =
                    new SelectSpeakerAdapter.DeviceItem(
                            deviceRegistry.getDevice(mrGroup.masterId),
                            true, true, mrGroup.name);
            masterItem.checked = true;
            groupedDeviceList.add(masterItem);
            for (DeviceId id : mrGroup.slaveIds) {
                Device slave = deviceRegistry.getDevice(id);
                // An undiscovered slave gets no item, so nothing in the list can carry it into
                // submitGroup's id set.
                if (slave == null) {
                    SpLog.debug(TAG, "Slave is not discovered yet");
                    continue;
                }
                SelectSpeakerAdapter.DeviceItem item = new SelectSpeakerAdapter.DeviceItem(
                        slave, true, false, mrGroup.name);
                item.checked = true;
                groupedDeviceList.add(item);
            }
            groupedDeviceList.addAll(getUngroupedSpeakerItems());
            speakerAdapter.setGroupedItems(groupedSpeakerItems);
            speakerAdapter.setAvailableItems(groupedDeviceList);
        }
        view.setAdapter(speakerAdapter);
    }

    private void deleteGroup() {
        MrGroupOrganizer organizer = new MrGroupOrganizer(foundationService);
        // Deletion is an update to an empty member set, with 5000 passed where create and update
        // pass 30000.
        organizer.updateGroup(deviceId, new HashSet<DeviceId>(),
                new MrGroupOrganizer.ResultCallback() {
                    @Override
                    public void onResult(final MrGroup mrGroup) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.hideProgress(GroupOperationType.DELETE);
                                // Unlike create and update, success here is a null group, meaning
                                // none remains.
                                if (mrGroup == null) {
                                    view.showDeleted();
                                } else {
                                    view.showError();
                                }
                            }
                        });
                    }
                },
                5000L);
        view.showProgress(GroupOperationType.DELETE);
    }

    private List<SelectSpeakerAdapter.DeviceItem> getGroupedSpeakerItems() {
        List<SelectSpeakerAdapter.DeviceItem> items = new ArrayList<>();
        // Each multi-room group adds its master, when discovered, and every discovered slave; the
        // loop below adds only the masters of McGroup groups.
        for (MrGroup group : mrGroupRegistry.getMrGroups()) {
            Device master = deviceRegistry.getDevice(group.masterId);
            if (master != null) {
                items.add(new SelectSpeakerAdapter.DeviceItem(master, true, true, group.name));
            } else {
                SpLog.debug(TAG, "Master device not available");
            }
            for (DeviceId id : group.slaveIds) {
                Device slave = deviceRegistry.getDevice(id);
                if (slave != null) {
                    items.add(new SelectSpeakerAdapter.DeviceItem(slave, true, false, group.name));
                }
            }
        }
        for (McGroup group : foundationService.getFoundation().getMcGroupRegistry().getMcGroups()) {
            Device master = deviceRegistry.getDevice(group.getMasterId());
            if (master != null) {
                items.add(new SelectSpeakerAdapter.DeviceItem(master, true, true, group.getName()));
            } else {
                SpLog.debug(TAG, "Master device not available");
            }
        }
        return items;
    }

    private List<SelectSpeakerAdapter.DeviceItem> getUngroupedSpeakerItems() {
        List<SelectSpeakerAdapter.DeviceItem> items = new ArrayList<>();
        for (Device device : deviceRegistry.getDevices()) {
            // A device counts as free only if it reports a capability with multi-room grouping
            // support and belongs to neither an MrGroup nor an McGroup.
            if (device.getCapability() != null
                    && device.getCapability().isMrGroupSupported()
                    && mrGroupRegistry.getMrGroup(device.getId()) == null
                    && foundationService.getFoundation().getMcGroupRegistry().getMcGroup(device.getId()) == null) {
                items.add(new SelectSpeakerAdapter.DeviceItem(device, false, false, null));
            }
        }
        return items;
    }

    void onOkClicked() {
        // Creating needs a name first, so the dialog is shown. An existing group is resubmitted
        // with a null name, which createGroup replaces with a default if the edit turns into a
        // create.
        if (!isInGroup) {
            targetLog.logUiOperation(AlUiPart.GROUP_CREATION_POSITIVE);
            view.showNameInputDialog();
        } else {
            submitDefault();
        }
    }

    void selectItem(SelectSpeakerAdapter.DeviceItem dvItem, int pos) {
        dvItem.checked = true;
        // Redraws only the row at pos so its checkbox shows the new flag.
        speakerAdapter.notifyItemChanged(pos);
    }

    void submitGroup(String accountName) {
        Set<DeviceId> ids = new HashSet<>();
        boolean includesSelf = false;
        // In edit mode the edited device sets includesSelf instead of joining ids, so ids holds
        // only the other members.
        for (SelectSpeakerAdapter.DeviceItem item : speakerAdapter.getAvailableItems()) {
            if (item.checked) {
                if (isInGroup && deviceId.equals(item.deviceId)) {
                    includesSelf = true;
                } else {
                    ids.add(item.deviceId);
                }
            }
        }
        for (SelectSpeakerAdapter.DeviceItem item : speakerAdapter.getGroupedItems()) {
            if (item.checked) {
                ids.add(item.deviceId);
            }
        }

        // A group that vanished in the meantime, or an unchanged slave set, closes the screen
        // without a request; for example, master A with slaves B and C all still checked gives ids
        // {B, C} and just closes.
        if (includesSelf) {
            MrGroup group = mrGroupRegistry.getMrGroup(deviceId);
            if (group == null) {
                view.close();
                return;
            }
            Set<DeviceId> slves = new HashSet<>(ids);
            slves.remove(deviceId);
            if (group.slaveIds.equals(slves)) {
                view.close();
                return;
            }
        }

        GroupOperationType operationType;
        // Traced for master A with slaves B and C: unchecking C gives ids {B} and an UPDATE, while
        // unchecking both gives empty ids and a DELETE. For an ungrouped device X with Y checked,
        // ids becomes {Y, X} and a CREATE follows.
        if (isInGroup) {
            if (includesSelf && !ids.isEmpty()) {
                operationType = GroupOperationType.UPDATE;
            } else {
                operationType = ids.size() >= 2 ? GroupOperationType.CREATE : GroupOperationType.DELETE;
            }
        } else {
            if (ids.isEmpty()) {
                operationType = GroupOperationType.NONE;
            } else {
                operationType = GroupOperationType.CREATE;
                // The edited device is added only here, since it was never offered in the list
                // while ungrouped.
                ids.add(deviceId);
            }
        }

        switch (operationType) {
            case CREATE:
                createGroup(ids, accountName);
                break;
            case UPDATE:
                updateGroup(ids);
                break;
            case DELETE:
                deleteGroup();
                break;
            case NONE:
                view.close();
        }
    }

    void submitDefault() {
        submitGroup(null);
    }

    void deselectItem(SelectSpeakerAdapter.DeviceItem dvItem, int pos) {
        dvItem.checked = false;
        speakerAdapter.notifyItemChanged(pos);
    }

    void onCancelClicked() {
        // Only the create flow logs cancel, matching onOkClicked.
        if (!isInGroup) {
            targetLog.logUiOperation(AlUiPart.GROUP_CREATION_NEGATIVE);
        }
        view.close();
    }

    boolean isUnregisteredGroupDevice() {
        // True only when editing a group and the service has no registered device for this id.
        return isInGroup && foundationService.getRegisteredDevice(deviceId) == null;
    }
}
