/*
 * Rebuilds a stored multi-room group, found by its id, from its own UPnP UUID and its member
 * UUIDs. startRecreate looks the group up on the calling thread, sets isRecreating and shows
 * progress, then continues on a ThreadProvider worker. The worker disbands any MR or MC groups
 * holding those devices, checks that every UUID maps to a registered device, and asks
 * MrGroupOrganizer to create a group with the stored master and name. Each outcome, success or
 * failure, is posted to the main looper, where isRecreating is cleared and progress hidden before
 * the view is told.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.missions.group.GroupDisbander;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * A presenter to recreate group
 */
public class MrGroupRecreatePresenter {
    /**
     * Set on the calling thread when work starts and cleared only inside main-looper runnables, so
     * it stays true from the start until a result reaches the view.
     */
    private boolean isRecreating;

    private final FoundationService service;

    /**
     * Replaceable through setView; posted runnables read it when they run.
     */
    private MrGroupRestoreView view;

    private final String groupId;

    public MrGroupRecreatePresenter(FoundationService service, MrGroupRestoreView view, String groupId) {
        this.service = service;
        this.view = view;
        this.groupId = groupId;
    }

    public void startRecreate() {
        final MrGroup group = service.getFoundation().getMrGroupRegistry().findGroupById(groupId);
        // An unknown id fails at once without showing progress or setting isRecreating.
        if (group == null) {
            SpLog.warn(TAG, "No matching recognizedGroup found");
            view.onRecreateFailed();
            return;
        }
        isRecreating = true;
        view.showProgress();
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // A set, so a UUID listed both as the group's own and as a member counts once.
                Set<UpnpUuid> members = new HashSet<>();
                members.add(group.ownUpnpUuid);
                members.addAll(group.memberUpnpUuids);
                if (!disbandExistingGroups(members)) {
                    postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            isRecreating = false;
                            view.hideProgress();
                            view.onRecreateFailed();
                        }
                    });
                    return;
                }
                // A device counts as present when its first UPnP UUID is among the members. With
                // three UUIDs but only two such devices, the sizes differ and recreation fails
                // before any create request.
                Set<DeviceId> onlineMembers = new HashSet<>();
                for (Device device : service.getFoundation().getDeviceRegistry().getAllDevices()) {
                    if (device.getCapability().getFirstUpnpUuid() != null
                            && members.contains(device.getCapability().getFirstUpnpUuid())) {
                        onlineMembers.add(device.getId());
                    }
                }

                if (onlineMembers.size() != members.size()) {
                    SpLog.warn(TAG, "Some devices might offline: " + onlineMembers.size()
                            + ", " +members.size());
                    postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            isRecreating = false;
                            view.hideProgress();
                            view.onRecreateFailed();
                        }
                    });
                    return;
                }

                // The stored master id and group name are reused, and the 30 000 argument matches
                // the one MrGroupPresenter passes for creation.
                MrGroupOrganizer organizer = new MrGroupOrganizer(service);
                organizer.createGroup(group.masterId, onlineMembers,
                        group.groupName, new MrGroupOrganizer.ResultCallback() {
                            @Override
                            public void onResult(final MrGroup createdGroup) {
                                postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isRecreating = false;
                                        view.hideProgress();
                                        if (createdGroup != null) {
                                            view.onRecreateSucceeded(createdGroup);
                                        } else {
                                            view.onRecreateFailed();
                                        }
                                    }
                                });
                            }
                        }, 30_000L);
            }
        });
    }

    public boolean isRecreating() {
        return isRecreating;
    }

    public void setView(MrGroupRestoreView view) {
        this.view = view;
    }

    /**
     * Find all groups that include given devices and try to disband them.
     *
     * @param members An UPnP UUID set of devices to be found.
     * @return true if all groups are disbanded, otherwise false.
     */
    private boolean disbandExistingGroups(Set<UpnpUuid> members) {
        // Blocks the worker thread. Devices are looked up separately for MR and MC groups and
        // handed to one GroupDisbander, with a 60 000 argument.
        Set<Device> mrDevices = GroupDisbander.findMrGroupDevicesByUuid(service, members);
        Set<Device> mcDevices = GroupDisbander.findMcGroupDevicesByUuid(service, members);

        GroupDisbander disbander = null;
        try {
            disbander = new GroupDisbander();
            boolean isAllDisbanded = disbander.disbandGroups(service, mcDevices, mrDevices, 60_000L);
            if (!isAllDisbanded) {
                SpLog.warn(TAG, "Failed disbanding existing groups");
                return false;
            }

            // Wait a moment after disbanding existing groups
            if (!mcDevices.isEmpty() || !mrDevices.isEmpty()) {
                try {
                    SpLog.debug(TAG, "Sleep 5s after previous group disbanded");
                    Thread.sleep(5_000L);
                } catch (InterruptedException e) {
                    return false;
                }
            }

            // Only when MC groups were disbanded does the result depend on waitForDevicesOnline
            // for all members.
            if (!mcDevices.isEmpty()) {
                return disbander.waitForDevicesOnline(service, members);
            }
        } finally {
            disbander.shutdown();
        }
        // Reached when the disbanding succeeded and no MC device was involved.
        return true;
    }

    /**
     * Called from the worker thread so view calls and isRecreating updates happen on the main
     * looper.
     */
    private void postOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final String TAG = MrGroupRecreatePresenter.class.getSimpleName();
}
