/*
 * Builds a caution AlertDialog from values set through the setters before it is created. The
 * presenter's text becomes the title and the title field becomes the message. The confirm button,
 * labelled by confirmText, calls the optional ClickedListener and then dismisses. A fixed negative
 * button only dismisses.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.Presenter;

public class DirectSelectCautionDialogFragment extends DialogFragment {
    /*
     * 選択確定ボタンが押された
     */
    public interface ClickedListener {
        void onClicked();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Each part is added only when its value is present and non-empty; with none set, the
        // dialog shows only the negative button.
        if (presenter != null && !presenter.getText().isEmpty()) {
            builder.setTitle(presenter.getText());
        }
        if (title != null && !title.isEmpty()) {
            builder.setMessage(title);
        }
        // Without a non-empty confirmText no positive button is added, so the listener can never
        // be called.
        if (confirmText != null && !confirmText.isEmpty()) {
            builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clickedListener != null) {
                        clickedListener.onClicked();
                    }
                    // The listener runs first, while the dialog is still showing, and dismissal
                    // follows.
                    dialog.dismiss();
                }
            });
        }

        builder.setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    ///////////////////////////////////////////////////////////////
    // private
    ///////////////////////////////////////////////////////////////
    private Presenter presenter;

    /**
     * presenter, title and confirmText are read only in onCreateDialog, so changing them after the
     * dialog is built does not change it.
     */
    private String title;

    private String confirmText;

    /**
     * Read when the button is clicked, so it can be set or replaced after the dialog is shown.
     */
    private ClickedListener clickedListener;

    ///////////////////////////////////////////////////////////////
    // getter / setter
    ///////////////////////////////////////////////////////////////

    public void setClickedListener(ClickedListener listener) {
        clickedListener = listener;
    }

    /**
     * The value stored here is shown as the dialog's message, not its title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }
}
