/*
 * A dialog fragment offering a single-choice list of mode names with one entry preselected.
 * Picking an entry reports its index to the listener and closes the dialog, while the negative
 * button only closes it. Callers build the arguments with createArguments and set them on the
 * fragment; onCreateDialog copies them into fields before building the dialog.
 */
package com.draratro.songpal.app.view.functions.player.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

import java.util.ArrayList;
import java.util.List;

public class PlayModeSelectDialog  extends DialogFragment
{

    public interface OnActionSelectionListener {
        void onActionSelected(int selectedIndex);
    }

    /**
     * Not stored in the arguments, so it can only be supplied through the setter; while null,
     * selections are not reported.
     */
    private OnActionSelectionListener listener;
    private String title;
    private String selectedMode;
    private List<String> supportedModes;

    public static Bundle createArguments(String title, String selectedMode, ArrayList<String> supportedModes) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("selected_mode", selectedMode);
        bundle.putStringArrayList("supported_modes", supportedModes);
        return bundle;
    }

    private Dialog buildDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // indexOf returns -1 when selectedMode is null or not in the list, and then no item is
        // checked. The index passed to the listener is the position within supportedModes.
        builder.setSingleChoiceItems(supportedModes.toArray(new String[supportedModes.size()]), supportedModes.indexOf(selectedMode), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (listener != null) {
                    listener.onActionSelected(item);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * The keys must match the ones written in createArguments. The bundle must hold a
     * supported_modes list, which buildDialog relies on.
     */
    private void readArguments(Bundle bundle) {
        title = bundle.getString("dialog_title");
        selectedMode = bundle.getString("selected_mode");
        supportedModes = bundle.getStringArrayList("supported_modes");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readArguments(getArguments());
        return buildDialog();
    }
    public void setOnActionSelectionListener(OnActionSelectionListener listener) {
        this.listener = listener;
    }
}
