/*
 * Shows a confirmation dialog that names a service provider app and, on OK, opens its download URL
 * in a viewer app. newInstance packs the device UUID, app name and URL into the arguments.
 * onCreateDialog reads them back, builds the device log and wires the buttons. OK logs and opens
 * the URL, and Cancel logs and dismisses.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.io.Serializable;
import java.util.UUID;

public class IAStoreJumpDialogFragment extends DialogFragment {
    private static final String logTag = "IAStoreJumpDialogFragment";
    /**
     * Built in onCreateDialog when the arguments hold a UUID. Otherwise it stays null, and each
     * log call is skipped.
     */
    private RemoteDeviceLog deviceLog;

    /**
     * If no app can handle the VIEW intent, the failure is logged instead of thrown.
     */
    private void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLog.warn(logTag, "Information does not displayed, because web browser application does not installed.");
        }
    }

    /**
     * A null URL skips the intent. The dialog still closes, because an AlertDialog button
     * dismisses it after the listener runs.
     */
    private void onOkClick(String url, DialogInterface dialogInterface, int i) {
        if (this.deviceLog != null) {
            this.deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_STORE_DIALOG_OK);
        }
        if (url != null) {
            openUrl(url);
        }
    }

    private void onCancelClick(DialogInterface dialogInterface, int i) {
        if (this.deviceLog != null) {
            this.deviceLog.onUiPartSelected(AlUiPart.IA_SETUP_STORE_DIALOG_CANCEL);
        }
        dismiss();
    }

    /**
     * Each value goes under its own key, and the UUID is left out for a null device id, matching
     * the checks in onCreateDialog.
     */
    public static IAStoreJumpDialogFragment newInstance(DeviceId deviceId, String appName, String downloadUrl) {
        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        }
        bundle.putString("key_app_name", appName);
        bundle.putString("key_download_url", downloadUrl);
        IAStoreJumpDialogFragment fragment = new IAStoreJumpDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // Without an activity or arguments, the base dialog is returned with no message, no
        // buttons and no device log.
        if (getActivity() == null || getArguments() == null) {
            return super.onCreateDialog(bundle);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Serializable serializable = getArguments().getSerializable("target_device_id_uuid");
        if (serializable instanceof UUID) {
            this.deviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of((UUID) serializable));
        }
        // The app name fills the message's format argument; a missing name passes null.
        Object[] formatArgs = {getArguments().getString("key_app_name")};
        // Read once and captured as final, so the OK listener uses the URL present when the dialog
        // was built.
        final String downloadUrl = getArguments().getString("key_download_url");
        builder.setMessage(getString(R.string.IDME_TEXT_INTELLIGENT_ASSET_QUIT_APP_CONFIRMATION, formatArgs));
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                IAStoreJumpDialogFragment.this.onOkClick(downloadUrl, dialogInterface, i);
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                IAStoreJumpDialogFragment.this.onCancelClick(dialogInterface, i);
            }
        });
        Dialog dialog = builder.create();
        // 1 is Window.FEATURE_NO_TITLE, so the dialog shows no title area.
        dialog.requestWindowFeature(1);
        // The display is logged each time the dialog is built, so a recreated dialog logs again.
        if (this.deviceLog != null) {
            this.deviceLog.displayedDialog(AlDisplayedDialogTarget.IA_SP_APP_STORE);
        }
        return dialog;
    }
}
