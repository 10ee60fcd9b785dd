/*
 * Shows a cancelable dialog built from the information_initial_info layout with a single OK
 * button. On attach the host Context is kept as the listener if it implements
 * OnDialogActionListener. On OK the click is logged and the listener notified, and the reference
 * is dropped on detach.
 */
package com.draratro.songpal.app.view.information;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.draratro.songpal.R;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.actionlog.LoggerWrapper;

public class InitialInfoDialogFragment extends DialogFragment {

    public interface OnDialogActionListener {
        void onOkClicked();
    }

    /**
     * Stays null when the host does not implement the interface, so OK then only closes the
     * dialog, with no logging or callback.
     */
    private OnDialogActionListener actionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDialogActionListener) {
            actionListener = (OnDialogActionListener)context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the AlertDialog supplies the container once setView
        // attaches it.
        View view = inflater.inflate(R.layout.information_initial_info, null);
        builder.setView(view);
        ButterKnife.bind(this,view);

        builder.setPositiveButton(R.string.Information_Dialog_Button_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logging sits inside the null check, so a click is logged only when a listener
                // will actually receive it.
                if (actionListener != null) {
                    LoggerWrapper.logUiPartClicked(AlUiPart.INFORMATION_DIALOG_OK);
                    actionListener.onOkClicked();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onDetach() {
        // Cleared before the superclass detach so a late OK click cannot call into a host that is
        // no longer attached.
        actionListener=null;
        super.onDetach();
    }
}
