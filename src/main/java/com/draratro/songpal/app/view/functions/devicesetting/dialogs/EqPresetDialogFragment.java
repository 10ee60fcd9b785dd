/*
 * Shows the preset names from a string array resource as a single-choice list, with the entry
 * equal to selectedPreset checked. Each tap records the index and reports it to the optional
 * listener at once. The positive button only dismisses, so a choice takes effect on tap, not on
 * confirm.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class EqPresetDialogFragment extends DialogFragment {

    public interface OnEditEqPresetListener {
        void onPresetSelected(int position);
    }

    private String selectedPreset;
    private OnEditEqPresetListener listener;

    /**
     * Linear search by equals. It returns -1 when selectedPreset is null or absent from the array,
     * and setSingleChoiceItems then leaves no item checked.
     */
    private int findPresetIndex(String[] presets) {
        for (int i = 0; i < presets.length; i++) {
            if (presets[i].equals(selectedPreset)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] presets = getResources().getStringArray(R.array.l);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setSingleChoiceItems(presets, findPresetIndex(presets), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                if (listener != null) {
                    listener.onPresetSelected(selectedIndex);
                }
            }
        });

        builder.setPositiveButton(R.string.B1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // The back key cancels the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.d4));
        return dialog;
    }

    /**
     * Compared by equals against the resource strings, so it must match an entry's text exactly.
     */
    public void setSelectedPreset(String preset) {
        selectedPreset = preset;
    }

    public void setListener(OnEditEqPresetListener listener) {
        this.listener = listener;
    }

    private int selectedIndex;
}
