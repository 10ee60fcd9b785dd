/*
 * Builds a dialog whose optional message, message alignment, progress bar and cancelability are
 * chosen through a Builder. The Builder records each choice in a Bundle that is handed to the
 * fragment as its arguments. onCreateDialog reads that Bundle back, shows only the parts that were
 * set and wraps the inflated layout in an AlertDialog. Because the settings live in the arguments,
 * a recreated dialog rebuilds the same content.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.databinding.AlexaProgressDialogLayoutBinding;

public class AlexaProgressDialog extends DialogFragment {
    private AlexaProgressDialogLayoutBinding binding;

    public static class Builder {
        public static enum TextAlignment {
            /**
             * Each alignment carries the Gravity constant that is applied to the message text.
             */
            START(Gravity.START),
            CENTER(Gravity.CENTER),
            END(Gravity.END);

            private final int gravity;

            private TextAlignment(final int gravity) {
                this.gravity = gravity;
            }

            int getGravity() {
                return gravity;
            }
        }

        /**
         * Holds the options until build; each setter writes one key and returns the builder for
         * chaining.
         */
        private final Bundle bundle = new Bundle();

        public Builder() {
        }

        public Builder showProgress() {
            bundle.putBoolean(KEY_PROGRESS, true);
            return this;
        }

        public Builder setMessage(final String message) {
            // A null message stores a null value, which onCreateDialog treats as no message.
            bundle.putString(KEY_TEXT_1, message);
            return this;
        }

        public Builder setTextAlignment(final TextAlignment alignment) {
            // Only the gravity int is stored, not the enum.
            bundle.putInt(KEY_TEXT_ALIGNMENT_1, alignment.getGravity());
            return this;
        }

        /**
         * The dialog cannot be dismissed by back or an outside touch; its owner dismisses it.
         */
        public Builder disableCancel() {
            bundle.putBoolean(KEY_CANCELABLE, false);
            return this;
        }

        public AlexaProgressDialog build() {
            AlexaProgressDialog dialog = new AlexaProgressDialog();
            // The options reach the dialog only through its arguments.
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    public AlexaProgressDialog() {
    }

    @Override
    public Dialog onCreateDialog(
            final Bundle savedInstanceState) {
        binding = AlexaProgressDialogLayoutBinding
                .inflate(getLayoutInflater());
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        Bundle bundle = getArguments();
        // With no arguments the dialog is a bare AlertDialog, and the inflated layout is not used.
        if (bundle == null) {
            return builder.create();
        }

        final String message = bundle.getString(KEY_TEXT_1);
        // The message view is shown only when a message was set; alignment is read only in that
        // case and defaults to START.
        if (message != null) {
            binding.messageText.setText(message);
            binding.messageText.setVisibility(View.VISIBLE);

            int gravity = bundle.getInt(KEY_TEXT_ALIGNMENT_1,
                    Builder.TextAlignment.START.getGravity());
            binding.messageText.setGravity(gravity);
        }

        final boolean showProgress = bundle.getBoolean(KEY_PROGRESS, false);
        // The progress bar is made visible only on request; otherwise it keeps the visibility it
        // has in the layout.
        if (showProgress) {
            binding.progressBar.setVisibility(View.VISIBLE);
        }

        // The dialog stays cancelable unless disableCancel was called.
        setCancelable(bundle.getBoolean(KEY_CANCELABLE, true));

        builder
                .setView(binding.getRoot());
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Drops the layout binding once the view is torn down.
        binding = null;
        super.onDestroyView();
    }

    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_TEXT_1 = "message1";
    private static final String KEY_TEXT_ALIGNMENT_1 = "message1_align";
}
