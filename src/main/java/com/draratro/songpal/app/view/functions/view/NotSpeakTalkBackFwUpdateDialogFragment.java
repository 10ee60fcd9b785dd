/*
 * Confirmation dialog with a message and two buttons. The positive button notifies the hosting
 * Activity through CallBack, and both buttons then dismiss the dialog.
 */
package com.draratro.songpal.app.view.functions.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class NotSpeakTalkBackFwUpdateDialogFragment extends DialogFragment {

    public interface CallBack {
        void onConfirm();
    }

    /**
     * Set in onAttach only when the host context implements CallBack. Otherwise it stays null, and
     * confirming just dismisses.
     */
    private CallBack callBack;

    /**
     * onConfirm runs before dismiss(). The negative path only calls dismiss().
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (callBack != null) {
            callBack.onConfirm();
        }

        dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.Xh)
                .setPositiveButton(R.string.vc,
                        (dialog, which) ->
                                onPositiveClick(dialog, which))
                .setNegativeButton(R.string.z1,
                        (dialog, which) ->
                                onNegativeClick(dialog, which)
                );


        Dialog dialog = builder.create();
        // Asks for a window without a title area.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the attached context is checked, so a parent fragment that implements CallBack is
        // not picked up.
        if (context instanceof CallBack) {
            callBack = (CallBack) context;
        }
    }
}
