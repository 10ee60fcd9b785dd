/*
 * Shows a two-button confirmation alert whose message text and positive button label are string
 * resource ids passed in through newInstance. Pressing the positive button dismisses the dialog
 * and then calls onConfirm on the listener set with setListener, if there is one. The cancel
 * button only dismisses. The listener is a plain field rather than a bundle argument, so a
 * recreated instance has none until setListener is called again.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.util.SpLog;

public class AlexaConfirmationDialogFragment extends DialogFragment {

    private static final String TAG = AlexaConfirmationDialogFragment.class.getSimpleName();

    private OnClickListener listener;

    /**
     * Puts both resource ids into the arguments bundle under the keys that onCreateDialog reads,
     * so they are still there when the framework recreates the fragment.
     */
    public static AlexaConfirmationDialogFragment newInstance(final int messageTextId,
                                                              final int positiveBtnId) {
        SpLog.debug(TAG, "newInstance");

        AlexaConfirmationDialogFragment dialog = new AlexaConfirmationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("message_text_id", messageTextId);
        bundle.putInt("positive_btn_id", positiveBtnId);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getInt("message_text_id"));
        builder.setPositiveButton(getArguments().getInt("positive_btn_id"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before notifying, so onConfirm runs while the dialog is already
                // closing.
                dismiss();
                if(listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");

        super.onDestroyView();
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onConfirm();
    }
}
