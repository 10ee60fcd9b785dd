/*
 * Shows a fixed message from the arguments with confirm and cancel buttons, and reports the result
 * to the hosting activity when that activity implements the listener interface. The positive
 * button calls onConfirmed. The negative button and a back-press cancel both call onDismissed. The
 * listener is picked up in onAttach and dropped in onDetach, so no callback reaches a detached
 * host.
 */
package com.draratro.songpal.app.view.ev;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class DevicePopupFixedMessageDialogFragment extends DialogFragment {
    private DevicePopupFixedMessageDialogFragmentListener listener = null;

    public static DevicePopupFixedMessageDialogFragment newInstance(String message) {
        DevicePopupFixedMessageDialogFragment dialogFragment = new DevicePopupFixedMessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_message", message);

        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Assumes the fragment was created by newInstance, which sets the arguments.
        String message = getArguments().getString("key_message");
        builder.setMessage(message);

        builder
                .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The listener is checked each time because the host may not implement the
                        // interface.
                        if (listener != null) {
                            listener.onConfirmed();
                        }
                        DevicePopupFixedMessageDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (listener != null) {
                            listener.onDismissed();
                        }
                        DevicePopupFixedMessageDialogFragment.this.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close the dialog, but back still cancels it, which reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        // Routes the dialog's dismissal to this fragment's own dismiss handling.
        dialog.setOnDismissListener(this);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DevicePopupFixedMessageDialogFragmentListener) {
            listener = (DevicePopupFixedMessageDialogFragmentListener) context;
        }
    }
}
