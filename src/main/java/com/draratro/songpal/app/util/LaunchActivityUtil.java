/*
 * Helpers that decide whether the connected device is mid-firmware-update, and that open device
 * screens as stacks of activities. launchDashboard builds a two-screen back stack: the device list
 * in dashboard mode, with a control screen on top. It starts that stack directly when the app may
 * show it. Otherwise it hands the same stack to showAutoLaunchNotification, which wraps it in a
 * PendingIntent, posts a notification and reports the top-screen launcher status to the device.
 */
package com.draratro.songpal.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.controller.fwupdate.FwUpdateController;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.app.view.functions.devicesetting.btfwupdate.BtFwUpdateActivity;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivityUtil {

    /**
     * Returns true only when the device reports that an update is available and the update
     * controller is in one of four states: executable, downloading, transferring or error. Any
     * other state, such as idle, returns false even if an update exists.
     */
    private static boolean hasActiveFirmwareUpdate(DeviceModel targetDeviceModel) {
        final FwUpdateController.State fwUpdateState = targetDeviceModel.getControllers().getFwUpdateController().getState();
        final boolean shouldCheckFwWhileDiListView = targetDeviceModel.getFwUpdateInfo().isUpdateAvailable();
        return shouldCheckFwWhileDiListView &&
                (fwUpdateState == FwUpdateController.State.EXECUTABLE ||
                        fwUpdateState == FwUpdateController.State.FIRMWARE_DOWNLOADING ||
                        fwUpdateState == FwUpdateController.State.TRANSFERRING ||
                        fwUpdateState == FwUpdateController.State.ERROR_OCCURRED);
    }

    /**
     * Each missing link returns false rather than throwing: no service, no connected device, or no
     * model for that device's id.
     */
    public static boolean isServiceFirmwareUpdating(FoundationService service) {
        if (service == null) {
            return false;
        }

        Device connectedDevice = service.getConnectedDevice();
        if (connectedDevice == null) {
            return false;
        }

        DeviceModel targetDeviceModel = service.getDeviceModel(connectedDevice.getId());
        if (targetDeviceModel == null) {
            return false;
        }

        return hasActiveFirmwareUpdate(targetDeviceModel);
    }

    /**
     * The intent array becomes the activity stack that opens when the user taps the notification,
     * with the last intent on top.
     */
    private static void showAutoLaunchNotification(Intent[] intents, DeviceModel deviceModel) {
        final Context context = SongPal.getContext();
        // One flag value is chosen for Android 12 (S) and later, and another for earlier versions.
        // The request code is always 0.
        final PendingIntent pendingIntent = PendingIntent.getActivities(context, 0,
                intents, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? 10 << Byte.SIZE * 3 : 8 << Byte.SIZE * 3));
        final Notification notification = NotificationUtil.createNotification(context,
                context.getString(R.string.hk),
                String.format(context.getString(R.string.Pa), context.getString(R.string.H6)),
                true, pendingIntent, NotificationUtil.ChannelId.ERROR, true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed AUTO_LAUNCH_EV id means each call replaces the previous auto-launch
        // notification instead of adding another.
        manager.notify(NotificationUtil.NotificationId.AUTO_LAUNCH_EV.getId(), notification);
        // The notification has already been posted at this point. A missing dashboard controller
        // only skips sending the launcher status.
        final DashboardController controller = deviceModel.getControllers().getDashboardController();
        if(controller == null){
            return;
        }
        controller.sendLauncherStatus(DashboardController.LauncherStatusDetail.TOP_SCREEN, true);
    }

    /**
     * startActivities opens the intents in list order, so BtFwUpdateActivity ends up on top with
     * DeviceControlActivity below it in the back stack.
     */
    public static void startDeviceActivities(DeviceAndGroupActivity activity, DeviceId deviceId) {
        List<Intent> intentList = new ArrayList<>();
        Intent deviceControlIntent = new Intent(activity.getApplicationContext(), DeviceControlActivity.class);
        deviceControlIntent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        deviceControlIntent.putExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", true);
        intentList.add(deviceControlIntent);

        Intent btFwUpdateIntent = new Intent(activity.getApplicationContext(), BtFwUpdateActivity.class);
        btFwUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        btFwUpdateIntent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        intentList.add(btFwUpdateIntent);
        Intent[] intents = new Intent[intentList.size()];
        activity.startActivities(intentList.toArray(intents));
    }

    /**
     * The device list comes first in the stack and the control screen second, so pressing back
     * from the control screen returns to the dashboard.
     */
    public static void launchDashboard(DeviceModel deviceModel) {
        final Context appContext = SongPal.getContext();
        DeviceId deviceId = deviceModel.getDevice().getId();
        List<Intent> intentList = new ArrayList<>();
        final Intent mainActivityIntent = new Intent(appContext, DeviceAndGroupActivity.class);
        // NEW_TASK is required because the stack is started from the application context rather
        // than from an activity. CLEAR_TOP drops any screens above an existing device list.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtra("com.draratro.songpal.internal.intent.extra.launch_mode",
                "com.draratro.songpal.internal.intent.extra.launch_mode.dashboard");
        mainActivityIntent.putExtra("com.draratro.songpal.internal.intent.extra.device_id_uuid", deviceId.getUuid());
        mainActivityIntent.putExtra("com.draratro.songpal.internal.intent.extra.launched_dashboard_activity", true);
        intentList.add(mainActivityIntent);
        // Devices with the tandem K model flag get the automotive control screen, and all others
        // get the generic device control screen.
        final Intent eventFunctionActivityIntent = deviceModel.hasTandemModelFlagK() ?
                new Intent(appContext, AutomotiveControlActivity.class) : new Intent(appContext, DeviceControlActivity.class);
        eventFunctionActivityIntent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        eventFunctionActivityIntent.putExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", true);
            // The stack is started immediately only when the app has pending requests or may draw
            // overlays. Otherwise the background flag is added and the user launches the stack
            // from a notification instead.
            if (((SongPal) SongPal.getContext()).hasPendingRequests() || SongPal.canDrawOverlays()) {
                intentList.add(eventFunctionActivityIntent);
                Intent[] intents = new Intent[intentList.size()];
                appContext.startActivities(intentList.toArray(intents));
            } else{
                eventFunctionActivityIntent.putExtra("com.draratro.songpal.internal.intent.extra.launched_dashboard_background", true);
                intentList.add(eventFunctionActivityIntent);
                Intent[] intents = new Intent[intentList.size()];
                showAutoLaunchNotification(intentList.toArray(intents), deviceModel);
            }
    }
}
