/*
 * Shows a yes/no alert whose message is built from a function name. On the positive button it
 * reports the position and item tag it was created with to its target fragment. newInstance stores
 * the three values in the arguments bundle. onCreateDialog reads the name back into the message,
 * and the positive handler reads the two ints back before dismissing. The target fragment must be
 * set and must implement Callback for the choice to reach anyone.
 */
package com.draratro.songpal.app.view.functions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;

public class TalkBackNotSpeakDialogFragment extends DialogFragment {

    /**
     * Implemented by the target fragment, which receives the position and item tag given to
     * newInstance unchanged.
     */
    public interface Callback {
        void onItemSelected(int position, int itemTag);
    }

    private static final String KEY_FUNCTION_NAME = "key_function_name";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_ITEM_TAG = "key_item_tag";

    //*********************************************************************************************
    // Factory
    //*********************************************************************************************
    public static TalkBackNotSpeakDialogFragment newInstance(@NonNull String functionName, int position, int itemTag) {
        // The values go into the arguments bundle rather than fields, so the framework restores
        // them if it recreates the fragment.
        TalkBackNotSpeakDialogFragment fragment = new TalkBackNotSpeakDialogFragment();
        Bundle argument = new Bundle();
        argument.putString(KEY_FUNCTION_NAME, functionName);
        argument.putInt(KEY_POSITION, position);
        argument.putInt(KEY_ITEM_TAG, itemTag);
        fragment.setArguments(argument);
        return fragment;
    }

    //*********************************************************************************************
    // Life cycle
    //*********************************************************************************************
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The same function name fills both format arguments of the message. getArguments() is
        // assumed non-null, so the dialog must be created through newInstance.
        builder.setMessage(getString(R.string.Zh, getArguments().getString(KEY_FUNCTION_NAME), getArguments().getString(KEY_FUNCTION_NAME)))
                .setPositiveButton(R.string.Yh,
                        (dialogInterface, i) -> onPositiveClicked(dialogInterface, i))
                .setNegativeButton(R.string.z1,
                        (dialogInterface, i) -> onNegativeClicked(dialogInterface, i));

        Dialog dialog = builder.create();
        // The no-title feature has to be requested before the dialog is shown, so it is set here
        // on the freshly created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    //*********************************************************************************************
    // Callback
    //*********************************************************************************************
    private void onPositiveClicked(DialogInterface dialogInterface, int which) {
        Fragment parent = getTargetFragment();
        // If no target fragment was set, or it does not implement Callback, the choice is dropped
        // but the dialog still closes.
        if (parent instanceof Callback) {
            ((Callback) parent).onItemSelected(getArguments().getInt(KEY_POSITION), getArguments().getInt(KEY_ITEM_TAG));
        }
        dismiss();
    }

    private void onNegativeClicked(DialogInterface dialogInterface, int which) {
        dismiss();
    }

}
