/*
 * Shows an OK/Cancel confirmation before the Alexa setup. OK starts AlexaInitialSetupActivity for
 * the target device with the INITIAL_SETUP transition type, and Cancel only dismisses. The device
 * UUID travels in the arguments and is turned back into a DeviceId and a device-specific log in
 * onCreateDialog. Every button choice and the dialog's display are logged there when a UUID was
 * given.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.view.functions.alexa.AlexaInitialSetupActivity;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.io.Serializable;
import java.util.UUID;

/**
 * Setup confirm dialog for Alexa Setup
 */
public class IAAlexaSetupDialogFragment extends DialogFragment {


    /**
     * Filled in onCreateDialog only when the arguments contain a UUID; it stays null otherwise and
     * the activity is then started without the device extra.
     */
    @Nullable
    private DeviceId targetDeviceId;
    @Nullable
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * The same key name is used for the Intent extra in launchInitialSetup.
     */
    private static final String TARGET_DEVICE_ID_UUID_KEY = "target_device_id_uuid";

    /**
     * AlertDialog dismisses itself after a button click, so only the Cancel path calls dismiss
     * explicitly.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_DIALOG_OK);
        }
        launchInitialSetup();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_DIALOG_CANCEL);
        }
        dismiss();
    }

    /**
     * A null deviceId leaves the key out of the bundle, which onCreateDialog treats as no target
     * device.
     */
    @NonNull
    public static IAAlexaSetupDialogFragment newInstance(@Nullable DeviceId deviceId) {
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable(TARGET_DEVICE_ID_UUID_KEY, deviceId.getUuid());
        }
        IAAlexaSetupDialogFragment fragment = new IAAlexaSetupDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns silently when the fragment is detached, because the application context comes from
     * the activity.
     */
    private void launchInitialSetup() {
        if (getActivity() == null) {
            return;
        }
        // The application context is used to build the Intent, while startActivity still runs
        // through this fragment.
        Intent intent = new Intent(getActivity().getApplicationContext(), AlexaInitialSetupActivity.class);
        if (targetDeviceId != null) {
            intent.putExtra(TARGET_DEVICE_ID_UUID_KEY, targetDeviceId.getUuid());
        }
        // Tells AlexaInitialSetupActivity which path to take; the value is an enum constant
        // carried as a Serializable extra.
        intent.putExtra("alexa_transition_type", AlexaInitialSetupActivity.TransitionType.INITIAL_SETUP);
        startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When getActivity() returns null, the default dialog is returned, and arguments and logging are
        // skipped.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        Bundle arg = getArguments();
        if (arg != null) {
            Serializable deviceIdSerializable = arg.getSerializable(TARGET_DEVICE_ID_UUID_KEY);
            if (deviceIdSerializable instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) deviceIdSerializable);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
            }
        }

        // Logged once each time the dialog is created, which includes re-creation after a
        // configuration change.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.IA_ALEXA_SETUP);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.IA_MSG_C7));
        builder.setPositiveButton(R.string.Common_OK, this::onOkClicked);
        builder.setNegativeButton(R.string.Common_Cancel, this::onCancelClicked);

        Dialog dialog = builder.create();
        // Must be called before the dialog is shown; it removes the title area so only the message
        // and buttons remain.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
