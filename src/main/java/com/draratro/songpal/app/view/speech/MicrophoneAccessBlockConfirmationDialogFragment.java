/*
 * Shows a message that microphone access is blocked, with a button that opens the system privacy
 * settings and a cancel button. The builder comes from a context passed to the constructor or is
 * made in onCreateDialog when absent. An attached context that implements OnDismissListener is
 * told of each dismissal until onDetach drops it.
 */
package com.draratro.songpal.app.view.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;

public class MicrophoneAccessBlockConfirmationDialogFragment extends DialogFragment {



    /**
     * Called from onDismiss, so it fires after the settings button, the cancel button or any other
     * dismissal.
     */
    public interface OnDismissListener{
        void onDismissed();
    }

    private OnDismissListener onDismissListener;

    /**
     * Used by the fragment manager when it recreates the dialog; onCreateDialog then makes the
     * builder.
     */
    public MicrophoneAccessBlockConfirmationDialogFragment() {
    }

    /**
     * The builder made here is kept only by this instance, so a recreated fragment builds its own
     * in onCreateDialog.
     */
    public MicrophoneAccessBlockConfirmationDialogFragment(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    private AlertDialog.Builder builder;

    private void openPrivacySettings() {
        Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void onOpenSettingsClicked(DialogInterface dialog, final int id) {
        openPrivacySettings();
        // Dismissed rather than cancelled, so this path skips cancel handling but still reaches
        // onDismiss.
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (builder == null) {
            builder = new AlertDialog.Builder(requireContext());
        }
        builder.setMessage(R.string.microphone_access_blocked_message)
                .setPositiveButton(R.string.open_settings, (dialog, id) -> onOpenSettingsClicked(dialog, id))
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    // cancel() also dismisses the dialog, so onDismiss still notifies the
                    // listener.
                    dialog.cancel();
                });

        final Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onDetach() {
        // Dropping the listener stops any dismissal after detach from calling into the old
        // context.
        if (onDismissListener != null) {
            onDismissListener = null;
        }

        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified before the superclass finishes its own dismissal handling.
        if(onDismissListener != null){
            onDismissListener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDismissListener) {
            onDismissListener = (OnDismissListener) context;
        }
    }
}
