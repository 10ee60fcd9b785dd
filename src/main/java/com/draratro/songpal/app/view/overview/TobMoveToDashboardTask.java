/*
 * Launches TobDashboardActivity for a device opened as a single or unknown-type device.
 * startTobDashboard stops restriction mode and reports failure when there is no foundation.
 * Otherwise it re-registers the device, resets the stored Tandem capability for each ID the
 * registry returns, and moves to a background thread. There, launchDashboardWhenReady resolves a
 * context, reports success and posts the intent to the AndroidThread. Any other group type returns
 * without launching anything or calling the callback.
 */
package com.draratro.songpal.app.view.overview;

import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.functions.TobDashboardActivity;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;

/**
 *
 * Start TobDashboardActivity.
 */
public class TobMoveToDashboardTask {

    private static final String TAG = TobMoveToDashboardTask.class.getSimpleName();

    /**
     * The caller receives onSuccess once a launch context is found, or onFailure when there is no
     * foundation or no context.
     */
    public interface
            Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Always true; there is no condition behind it.
     */
    static boolean isSupported() {
        return true;
    }

    private static void launchDashboardActivity(final Context context,
                                                final DeviceId deviceId,
                                                final UIGroupType groupType,
                                                final boolean launchedByExternal) {
        // Builds an intent with the same three extra keys that MoveToDashboardTask uses, and posts
        // the start to the AndroidThread.
        final Runnable launchActivity = () -> {
            Intent intent = new Intent(context, TobDashboardActivity.class);
            intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
            intent.putExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", launchedByExternal);
            intent.putExtra("com.draratro.songpal.internal.intent.extra.group_type", groupType);
            context.startActivity(intent);
        };
        AndroidThread.getInstance().post(launchActivity);
    }

    static void startTobDashboardDefault(
            final Context context,
            final DeviceEntry deviceEntry,
            final UIGroupType groupType,
            final FoundationService service,
            final Callback callback) {
        final boolean launchedByExternal = false;
        startTobDashboard(context, deviceEntry, groupType, service, launchedByExternal, callback);
    }

    /**
     * Unlike MoveToDashboardTask, no group is disbanded and restriction mode is always stopped,
     * never started.
     */
    static void startTobDashboard(final Context context,
                                          final DeviceEntry deviceEntry,
                                          final UIGroupType groupType,
                                          final FoundationService service,
                                          final boolean launchedByExternal,
                                          final Callback callback) {
        // Stop special feature
        final SongPal songpal = (SongPal) SongPal.getContext();
        songpal.stopRestriction();

        final DeviceId deviceId = deviceEntry.getSpec().getDeviceId();
        Foundation foundation = service.getFoundation();
        if (foundation == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        else if (groupType == UIGroupType.SINGLE || groupType == UIGroupType.UNKNOWN) {
            // Records the device as known; clears the stored capability of the devices dropped.
            for (DeviceId targetId : foundation.getDeviceRegistry().reregisterDevice(deviceId)) {
                // Update Tandem capability before try to connect.
                TandemCapabilityDbUtil.resetCapability(targetId, songpal.getApplicationContext());
            }
        }
        else {
            // Group types other than SINGLE and UNKNOWN end here silently; the callback is never
            // called.
            return;
        }
        Runnable positiveTask = () -> launchDashboardWhenReady(context, deviceId, groupType, launchedByExternal, callback);
        // The readiness step and the callback run through the AndroidThread background runner, not
        // on the caller's thread.
        AndroidThread.getInstance().runInBackground(positiveTask);
    }


    private static void launchDashboardWhenReady(final Context context,
                                                 final DeviceId deviceId,
                                                 final UIGroupType groupType,
                                                 final boolean launchedByExternal,
                                                 final Callback callback) {
        Context activityStartContext = context;

        // With no context given, the current DeviceAndGroupActivity instance is used. If both are
        // null, failure is reported and nothing is launched.
        if (activityStartContext == null && DeviceAndGroupActivity.getInstance() != null) {
            activityStartContext = DeviceAndGroupActivity.getInstance();
        }
        if (activityStartContext == null) {
            SpLog.warn(getTag(), "Cannot start Activity due to invalid context.");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Success is reported before the launch is posted, so onSuccess means only that a context
        // was found, not that the activity has started.
        if (callback != null) {
            callback.onSuccess();
        }
        launchDashboardActivity(activityStartContext, deviceId, groupType, launchedByExternal);
    }

    private static String getTag() {
        return TAG;
    }
}
