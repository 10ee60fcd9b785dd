/*
 * A one-button notice shown by the LDAC quality screen after HIGH is chosen. Pressing the button,
 * or cancelling the dialog, calls onConfirmationDismissed on the callback. The quality screen uses
 * that call to leave itself. In onAttach the callback is looked up by the tag
 * LdacQualitySettingFragment's class name, which is the tag used when that screen is added.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;

public class LdacQualityConfirmationDialogFragment extends DialogFragment {

    interface LdacQualityConfirmationDialogFragmentCallback {
        void onConfirmationDismissed();
    }

    /**
     * Null when no fragment with the expected tag implements the callback; dismissing the dialog
     * then leaves the quality screen in place.
     */
    private LdacQualityConfirmationDialogFragmentCallback callback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.M8))
                .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (callback != null) {
                            callback.onConfirmationDismissed();
                        }
                    }
                });
        final Dialog dialog = builder.create();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Back or an outside touch cancels without going through the button, so the callback is also
     * fired here so that both ways out leave the quality screen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (callback != null) {
            callback.onConfirmationDismissed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Depends on the tag that BluetoothOutputSettingFragment.openLdacQualityScreen gives the
        // quality fragment; if either tag changes, the callback stays null.
        Fragment parentFragment = getFragmentManager().findFragmentByTag(LdacQualitySettingFragment.class.getName());
        if (!(parentFragment instanceof LdacQualityConfirmationDialogFragmentCallback))
            return;

        callback = (LdacQualityConfirmationDialogFragmentCallback) parentFragment;
    }
}
