/*
 * Recreates a stored multichannel group from memory and reports progress to a McGroupRestoreView.
 * recreate first checks that the group's device has an active connection and that each non-null
 * member UUID belongs to an online device or a live group. It then calls onStart and asks
 * McGroupController.startGroupByMemory to rebuild the group. Both controller callbacks are posted
 * to the main thread, where recreating is cleared, onComplete is called and onSuccess or onFailure
 * follows. setView lets a new view take over while a request is running, and isRecreating tells it
 * whether one is.
 */
package com.draratro.songpal.app.view.functions.group;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.group.McGroupController;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;

import java.util.Collection;

public class McGroupRecreatePresenter {
    private static final String TAG = McGroupRecreatePresenter.class.getSimpleName();

    private final McGroup group;
    private final FoundationService foundationService;

    @Nullable
    private McGroupRestoreView view;
    private boolean recreating;

    public McGroupRecreatePresenter(@NonNull FoundationService foundationService, @NonNull McGroupRestoreView view, @Nullable McGroup group) {
        this.foundationService = foundationService;
        this.view = view;
        this.group = group;
    }

    /**
     * Checks in a fixed order and stops at the first offline member: the group's own device, then
     * getUuid, then getMasterUuid. A null UUID is skipped, not treated as offline.
     */
    private boolean areDevicesOnline() {
        DeviceId deviceId = group.getDeviceId();
        // Fetches the device list once and shares it between both player checks.
        Collection<Device> all = foundationService.getFoundation().getDeviceRegistry().getAllDevices();
        if (!isDeviceOnline(deviceId)) {
            SpLog.warn(TAG, "master device offline");
            return false;
        }

        if (group.getUuid() != null && !isPlayerOnline(group.getUuid(), all)) {
            SpLog.warn(TAG, "leftplayer offline: " + group.getUuid());
            return false;
        }

        if (group.getMasterUuid() != null && !isPlayerOnline(group.getMasterUuid(), all)) {
            SpLog.warn(TAG, "rightplayer offline: " + group.getMasterUuid());
            return false;
        }

        return true;
    }

    /**
     * A UUID counts as in a group when it equals either that group's own UUID or its master UUID.
     */
    private boolean isUuidInGroup(@NonNull UpnpUuid uuid) {
        for (McGroup g : foundationService.getFoundation().getMcGroupRegistry().getAliveGroups()) {
            if (uuid.equals(g.getUuid()) || uuid.equals(g.getMasterUuid())) {
                return true;
            }
        }

        return false;
    }

    private boolean isDeviceOnline(@NonNull DeviceId deviceId) {
        Device device = foundationService.getFoundation().getDeviceRegistry().getDevice(deviceId);
        return device != null && device.hasActiveConnection();
    }

    /**
     * The first device whose first UPnP UUID matches decides the result, even when that device is
     * disconnected; later devices are not checked.
     */
    private boolean isPlayerOnline(@NonNull UpnpUuid uuid, @NonNull Collection<Device> allDevices) {
        for (Device device : allDevices) {
            if (uuid.equals(device.getCapability().getFirstUpnpUuid())) {
                return device.hasActiveConnection();
            }
        }
        // Not a known device: counts as online when a known group contains it
        return isUuidInGroup(uuid);
    }

    /**
     * Controller callbacks may arrive on any thread, so view calls and the recreating flag are
     * moved onto the main looper here.
     */
    private void postToMainThread(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A null group or an offline member calls only onFailure, without onStart or onComplete. The
     * view must be set before this is called.
     */
    public void recreate() {
        if (group == null) {
            SpLog.warn(TAG, "mMcGroup null");
            view.onFailure();
            return;
        }

        if (!areDevicesOnline()) {
            view.onFailure();
            return;
        }

        // Set before the controller is called, so isRecreating is true for the whole request.
        recreating = true;
        view.onStart();

        final McGroupController groupController = new McGroupController(foundationService);
        groupController.startGroupByMemory(group, new McGroupController.ResultCallback() {
            @Override
            public void onSuccess(@Nullable final McGroup restoredGroup) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        recreating = false;
                        view.onComplete();

                        // A success callback with no group is still reported as a failure, after
                        // onComplete.
                        if (restoredGroup != null) {
                            view.onSuccess(restoredGroup);
                        } else {
                            view.onFailure();
                        }
                    }
                });
            }

            @Override
            public void onError(int error) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        recreating = false;
                        view.onComplete();
                        view.onFailure();
                    }
                });
            }
        });
    }

    public boolean isRecreating() {
        return recreating;
    }

    public void setView(@Nullable McGroupRestoreView view) {
        this.view = view;
    }
}
