/*
 * A power-off confirmation dialog that reports the positive choice to its host activity through
 * OnDialogAction. The host must implement that interface to receive the confirmation.
 */
package com.draratro.songpal.app.view.appsettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

/**
 * Power-off confirmation with a plain message and no title. Only the positive button calls
 * onPowerOffConfirmed; both buttons call dismiss().
 */
public class PowerOffConfirmationDialogFragment extends DialogFragment {
    /**
     * This is set only in onAttach, from the attached context rather than from a target fragment,
     * so it stays null when the host activity does not implement OnDialogAction.
     */
    private OnDialogAction actionListener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setMessage(R.string.q9)
                .setPositiveButton(R.string.N1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {
                                // With no listener, confirming only closes the dialog.
                                if (actionListener != null) {
                                    actionListener.onPowerOffConfirmed();
                                }
                                dismiss();
                            }
                        })
                .setNegativeButton(R.string.z1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int witch) {
                                dismiss();
                            }
                        });

        Dialog dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);

        // The Context passed to onAttach is the hosting activity, so the activity itself is the
        // one that has to implement the callback.
        if (context instanceof OnDialogAction) {
            actionListener = (OnDialogAction) context;
        }
    }

    public interface OnDialogAction {
        void onPowerOffConfirmed();
    }
}
