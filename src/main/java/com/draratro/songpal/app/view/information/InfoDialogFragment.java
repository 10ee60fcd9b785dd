package com.draratro.songpal.app.view.information;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with an optional title, a message and up to two buttons, built through Builder. The
 * texts live in the arguments, so the dialog comes back after recreation; the ButtonClickListener
 * does not, and the host sets it again on the dialog it finds under its tag.
 */
public class InfoDialogFragment extends DialogFragment {

    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    static final String KEY_POSITIVE = "positive";
    static final String KEY_NEGATIVE = "negative";
    static final String KEY_CANCELABLE = "cancelable";
    static final String KEY_REVERSE_ORDER = "reverse_order";

    /** Receives the taps on the dialog's buttons. */
    public interface ButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    @Nullable
    private ButtonClickListener buttonClickListener;

    public void setButtonClickListener(@Nullable ButtonClickListener listener) {
        buttonClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        final String title = args.getString(KEY_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
        final String message = args.getString(KEY_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }

        final DialogInterface.OnClickListener positive = (dialog, which) -> {
            if (buttonClickListener != null) {
                buttonClickListener.onPositiveClick();
            }
        };
        final DialogInterface.OnClickListener negative = (dialog, which) -> {
            if (buttonClickListener != null) {
                buttonClickListener.onNegativeClick();
            }
        };
        final String positiveText = args.getString(KEY_POSITIVE);
        final String negativeText = args.getString(KEY_NEGATIVE);
        if (args.getBoolean(KEY_REVERSE_ORDER)) {
            // The positive action takes the left (negative) place and the negative the right one.
            if (positiveText != null) {
                builder.setNegativeButton(positiveText, positive);
            }
            if (negativeText != null) {
                builder.setPositiveButton(negativeText, negative);
            }
        } else {
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positive);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negative);
            }
        }

        final boolean cancelable = args.getBoolean(KEY_CANCELABLE, true);
        setCancelable(cancelable);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /** Gathers the texts of an InfoDialogFragment. Unset texts and buttons are left out. */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(String title) {
            args.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString(KEY_MESSAGE, message);
            return this;
        }

        public Builder setPositiveText(String text) {
            args.putString(KEY_POSITIVE, text);
            return this;
        }

        public Builder setNegativeText(String text) {
            args.putString(KEY_NEGATIVE, text);
            return this;
        }

        /** Whether the back key and a touch outside close the dialog; true when not set. */
        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(KEY_CANCELABLE, cancelable);
            return this;
        }

        /** Shows the positive button where the negative one would be, and the other way round. */
        public Builder setReverseOrder(boolean reverseOrder) {
            args.putBoolean(KEY_REVERSE_ORDER, reverseOrder);
            return this;
        }

        public InfoDialogFragment build() {
            final InfoDialogFragment fragment = new InfoDialogFragment();
            fragment.setArguments(new Bundle(args));
            return fragment;
        }
    }
}
