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
 * Same flow as the storage dialog, but the H6 string fills the G6 message. Only the positive
 * button calls onConfirmed, and both then call dismiss().
 */
public class ObtainSystemOverlayPermissionDialogFragment extends DialogFragment {

    @Nullable
    private ConfirmDialogListener confirmListener;

    public interface ConfirmDialogListener {
        void onConfirmed();
    }

    private void onPositiveClick(DialogInterface dialog, int witch) {
        if (confirmListener != null) {
            confirmListener.onConfirmed();
        }
        dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int witch) {
        dismiss();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        String appName = getResources().getString(R.string.H6);
        alertDialogBuilder.setMessage(
                        getResources().getString(R.string.G6, appName))
                .setPositiveButton(R.string.L1,
                        this::onPositiveClick)
                .setNegativeButton(R.string.z1,
                        this::onNegativeClick);

        Dialog dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener is taken from getTargetFragment(). If getTargetFragment() does not implement ConfirmDialogListener,
        // confirming has no effect beyond dismiss().
        Fragment target = this.getTargetFragment();
        if (target instanceof ConfirmDialogListener) {
            confirmListener = (ConfirmDialogListener) target;
        }
    }
}
