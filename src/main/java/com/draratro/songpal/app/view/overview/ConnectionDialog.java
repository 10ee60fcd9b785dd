/*
 * A DialogFragment that shows a single message, given as a string resource id in its arguments,
 * with confirm and cancel buttons that forward to an optional Callback. The callback lives only in
 * a field set through setCallback after newInstance, so a recreated fragment has no callback until
 * it is set again. Any dismissal, whether from a button or otherwise, also reports onDismiss.
 */
package com.draratro.songpal.app.view.overview;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class ConnectionDialog extends DialogFragment {

    /**
     * Not kept in the arguments Bundle, so it does not survive fragment re-creation.
     */
    private Callback callback;

    public interface Callback {
        void onConfirm();
        void onCancel();
        void onDismiss();
    }

    public static ConnectionDialog newInstance(final int titleResId) {
        final ConnectionDialog dialog = new ConnectionDialog();
        final Bundle args = new Bundle();
        args.putInt("title", titleResId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The "title" argument is used as the message body, not the dialog title.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getInt("title"))
                .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // No explicit dismiss is needed here because AlertDialog buttons dismiss
                        // the dialog after their click, so onDismiss still follows onConfirm.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Cancel dismisses explicitly and then reports; the onDismiss override
                        // also fires for this dismissal.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .create();
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public ConnectionDialog setCallback(final Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Runs on every dismissal, so a button press produces both its own callback and onDismiss.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    static Callback getCallback(final ConnectionDialog dialog) {
        return dialog.callback;
    }
}
