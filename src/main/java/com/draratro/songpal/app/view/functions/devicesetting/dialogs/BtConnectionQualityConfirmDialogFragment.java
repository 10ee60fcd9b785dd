package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

/**
 * Two-button confirmation dialog whose image and body text come from fixed resources.
 */
public class BtConnectionQualityConfirmDialogFragment extends DialogFragment {

    /**
     * Listener for button click.
     */
    public interface OnButtonClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    ///////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////

    /**
     * Message given at construction.
     */
    private final String message;

    /**
     * Listener for button click.
     */
    private OnButtonClickListener clickListener;

    /**
     * The listener is optional; dismiss() is called whether or not one is set.
     */
    private void onPositiveClick(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onPositiveClick();
        }
        dismiss();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onNegativeClick();
        }
        dismiss();
    }

    ///////////////////////////////////////////////////////////////
    // Override amd New
    ///////////////////////////////////////////////////////////////

    public BtConnectionQualityConfirmDialogFragment() {
        this(null);
    }

    public BtConnectionQualityConfirmDialogFragment(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null from getActivity() leaves nothing to build the AlertDialog on, so the superclass dialog is
        // returned instead.
        Activity activity = getActivity();
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        /*
         * Build the customized AlertDialog.
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setPositiveButton(R.string.N1,
                (dialog, which) -> this.onPositiveClick(dialog, which));

        builder.setNegativeButton(R.string.z1,
                (dialog, which) -> this.onNegativeClick(dialog, which));

        /*
         * Set the content to be displayed in the body.
         */
        final View content = activity.getLayoutInflater().inflate(R.layout.D0, null);
        // If the inflated layout has no view with this id, the image is skipped instead of
        // failing; the text below is handled the same way.
        ImageView imageView = content.findViewById(R.id.O2);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.O3);
        }

        TextView textView = content.findViewById(R.id.P2);
        if (textView != null) {
            textView.setText(getString(R.string.Tc));
        }

        builder.setView(content);

        return builder.create();
    }

    /**
     * Set listener for button click.
     *
     * @param listener Listener to be set.
     */
    public void setClickListener(OnButtonClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onAttach(Context hostActivity) {
        super.onAttach(hostActivity);
        // Whichever runs last, this or setClickListener, decides the listener; a host that doesn't
        // implement the interface keeps any listener set earlier.
        if (hostActivity instanceof OnButtonClickListener) {
            clickListener = (OnButtonClickListener) hostActivity;
        }
    }
}
