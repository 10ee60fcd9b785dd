/*
 * A confirmation dialog with no title. Its message is the G6 format string with the d8 string
 * inserted. When the user confirms, it reports to the target fragment if that fragment implements
 * ConfirmAllStorageAccessListener.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;

/**
 * Two-button confirmation. Only the positive button notifies the listener; both buttons then call
 * dismiss().
 */
public class ObtainManageExternalStoragePermissionDialogFragment extends DialogFragment {

    @Nullable
    private ConfirmAllStorageAccessListener confirmListener;

    public interface ConfirmAllStorageAccessListener {
        void onStorageAccessConfirmed();
    }

    /**
     * The listener is called before dismiss(), so it runs while the dialog is still attached.
     */
    private void onPositiveClick(DialogInterface dialog, int witch) {
        if (confirmListener != null) {
            confirmListener.onStorageAccessConfirmed();
        }
        dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int witch) {
        dismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // This string is only used as the format argument inserted into the G6 message.
        String appName = getResources().getString(R.string.d8);
        alertDialogBuilder.setMessage(
                        getResources().getString(R.string.G6, appName))
                .setPositiveButton(R.string.L1,
                        this::onPositiveClick)
                .setNegativeButton(R.string.z1,
                        this::onNegativeClick);

        Dialog dialog = alertDialogBuilder.create();
        // The title feature is removed here, before the dialog is returned to DialogFragment for
        // display.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener comes from getTargetFragment(), not from the attached context. If getTargetFragment() does not implement
        // the interface, the positive button only calls dismiss().
        Fragment target = this.getTargetFragment();
        if (target instanceof ConfirmAllStorageAccessListener) {
            confirmListener = (ConfirmAllStorageAccessListener) target;
        }
    }
}
