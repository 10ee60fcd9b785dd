/*
 * Asks the user to confirm before a mail is sent and reports only a positive answer to the
 * fragment passed to newInstance. That fragment is stored as the target fragment and read back in
 * onClick, where it is cast to the listener interface.
 */
package com.draratro.songpal.app.view.ev;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.view.Window;

import com.draratro.songpal.R;

public class MailSendConfirmationDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = MailSendConfirmationDialogFragment.class.getSimpleName();

    public interface OnPositiveButtonClickedListener {
        void onPositiveButtonClicked();
    }

    /**
     * The intersection bound makes the caller pass a Fragment that also implements the listener,
     * so the cast in onClick holds.
     */
    public static <T extends Fragment & OnPositiveButtonClickedListener>
    MailSendConfirmationDialogFragment newInstance(T targetFragment) {
        MailSendConfirmationDialogFragment dialog = new MailSendConfirmationDialogFragment();
        dialog.setTargetFragment(targetFragment, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.PLGO_01_Mail_Capt);
        builder.setPositiveButton(2131230834, this);
        builder.setNegativeButton(2131230826, this);
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the dialog was created without newInstance, the target is null and a positive click
        // throws NullPointerException.
        OnPositiveButtonClickedListener listener = (OnPositiveButtonClickedListener) getTargetFragment();

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                listener.onPositiveButtonClicked();
                break;
            // The negative button reaches here and does nothing beyond the dialog's own dismissal.
            default:
                break;
        }
    }
}
