/*
 * Asks the user to confirm a jump either to the Google Home app or to its Play Store listing. The
 * message is chosen when the dialog is created, depending on whether the app's activity is
 * available. The same check runs again on OK to decide between launching the app and opening the
 * store, so the action follows the install state at click time. The device UUID in the arguments
 * is used only to build a device-specific log for the dialog and its buttons.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.util.UUID;

/**
 * Confirm whether it jumps to Google Home application or play store.
 */
public class IAGHASetupDialogFragment extends DialogFragment {

    private static final String LOG_TAG = IAGHASetupDialogFragment.class.getSimpleName();
    /**
     * Null when the arguments hold no UUID, and every logging call is then skipped.
     */
    @Nullable
    private RemoteDeviceLog remoteDeviceLog;

    private static final String TARGET_DEVICE_ID_UUID_KEY = "target_device_id_uuid";

    /**
     * Checks by the two names held in AddAppsUtil; the same pair is passed to the launcher, so the
     * check and the launch refer to the same app.
     */
    private boolean isGoogleHomeAppInstalled() {
        return PackageUtil.isActivityAvailable(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName);
    }

    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("market://details?id=" + getString(R.string.IA_MSG_E3))));
        } catch (ActivityNotFoundException ex) {
            SpLog.warn(LOG_TAG, "play store application does not installed.");
        }
    }

    /**
     * OK is always logged, and APP_LAUNCH is logged in addition only on the installed branch, so a
     * store jump shows up as OK alone.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_DIALOG_OK);
        }
        if (isGoogleHomeAppInstalled()) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_APP_LAUNCH);
            }
            launchGoogleHomeApp();
        } else {
            openPlayStore();
        }
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_DIALOG_CANCEL);
        }
        dismiss();
    }

    private void launchGoogleHomeApp() {
        AppLauncherUtil.launchExternalApp(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName);
    }

    /**
     * A null deviceId leaves the key out of the bundle, so the dialog works without device
     * logging.
     */
    @NonNull
    public static IAGHASetupDialogFragment newInstance(@Nullable DeviceId deviceId) {
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable(TARGET_DEVICE_ID_UUID_KEY, deviceId.getUuid());
        }
        IAGHASetupDialogFragment fragment = new IAGHASetupDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        Bundle arg = getArguments();
        if (arg != null) {
            Serializable deviceIdSerializable = arg.getSerializable(TARGET_DEVICE_ID_UUID_KEY);
            if (deviceIdSerializable instanceof UUID) {
                // Kept as a local because this dialog needs the device only to create its log.
                DeviceId targetDeviceId = DeviceId.of((UUID) deviceIdSerializable);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
            }
        }

        // Logged each time the dialog is created, including after re-creation.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.IA_CHROMECAST_SETUP);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String text = "";
        // The message differs depending on whether OK will launch the app or send the user to the
        // store.
        if (isGoogleHomeAppInstalled()) {
            text += getString(R.string.IA_MSG_C5);
        } else {
            text += getString(R.string.IA_MSG_C3);
        }
        builder.setMessage(text);
        builder.setPositiveButton(R.string.Common_OK, this::onOkClicked);
        builder.setNegativeButton(R.string.Common_Cancel, this::onCancelClicked);

        Dialog dialog = builder.create();
        // Has to come before the dialog is shown; it removes the title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
