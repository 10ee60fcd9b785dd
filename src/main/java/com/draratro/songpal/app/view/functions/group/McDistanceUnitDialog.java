/*
 * Lets the user pick the distance unit. Item 0, shown with the metric label, calls
 * onMetricSelected, and item 1 calls onImperialSelected on the listener given to setListener; the
 * negative button only dismisses the dialog.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

/**
 * A dialog that provides choice of metric or imperial unit.
 */
public class McDistanceUnitDialog extends DialogFragment
        implements DialogInterface.OnClickListener {
    /**
     * Set by the caller after construction; while it is null, an item tap is ignored.
     */
    private UnitSelectedListener listener;

    /**
     * {@inheritDoc}.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = new CharSequence[2];
        items[0] = getString(R.string.nj);
        items[1] = getString(R.string.mj);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Passing this as the items listener sends each tap to onClick with the index of the item.
        builder.setItems(items, this);
        builder.setNegativeButton(R.string.z1, null);
        return builder.create();
    }

    /**
     * @param listener listener notified of the selected unit
     */
    public void setListener(UnitSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * @param dialog DialogInterface
     * @param which index of the selected item
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            if (which == 0) {
                listener.onMetricSelected();
            } else if (which == 1) {
                listener.onImperialSelected();
            }
        }
    }

    public interface UnitSelectedListener {
        void onImperialSelected();

        void onMetricSelected();
    }
}
