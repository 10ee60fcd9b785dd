/*
 * Asks the user to confirm a deletion and reports the answer to its parent fragment through
 * DeleteConfirmDialogCallback. The callback is taken from getParentFragment in onAttach, so the
 * dialog has to be shown through that parent's child fragment manager to reach it. Either button
 * calls the callback, if one is set, and then dismisses.
 */
package com.draratro.songpal.app.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;

public class CommunicationLogDeleteConfirmDialog extends DialogFragment {

    /**
     * Stays null when the parent does not implement the interface; in that case both buttons only
     * dismiss the dialog.
     */
    private DeleteConfirmDialogCallback callback = null;

    public interface DeleteConfirmDialogCallback {
        void onDeleteConfirmed();

        void onDeleteCancelled();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.e2);
        builder.setPositiveButton(R.string.f2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    callback.onDeleteConfirmed();
                }
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.d2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (callback != null) {
                    callback.onDeleteCancelled();
                }
                dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroy() {
        // Cleared so a destroyed dialog keeps no reference to its parent; a later onAttach sets it
        // again.
        super.onDestroy();
        if (callback != null) {
            callback = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof DeleteConfirmDialogCallback) {
            callback = (DeleteConfirmDialogCallback) parent;
        }
    }
}
