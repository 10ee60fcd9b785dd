/*
 * Shows a non-cancelable alert with an optional title and message, and passes button clicks to
 * listeners together with an error type. A Builder collects the settings, and build() hands the
 * Builder itself to the new fragment, which reads it in onCreateDialog. Only the error type, title
 * and message go into the saved state. After recreation, onCreate replaces the Builder with one
 * read from that state that has no listeners, so the dialog then shows a plain OK button that only
 * dismisses it.
 */
package com.draratro.songpal.app.view.functions.dlna;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
    /**
     * Set by build() or by onCreate on recreation; every callback below reads it, so the fragment
     * must come from a Builder.
     */
    private Builder builder = null;

    public static class Builder {

        private int errorType;
        private String title;
        private String message;
        private ErrorDialogClickListener positiveListener;
        private ErrorDialogClickListener negativeListener;
        private ErrorDialogOnCancelListener cancelListener;

        /**
         * Restores only the three values that toBundle writes; the listeners stay null.
         */
        private static Builder readFromBundle(Bundle bundle) {
            Builder builder = new Builder();
            builder.errorType = bundle.getInt("errorType");
            builder.title = bundle.getString("title");
            builder.message = bundle.getString("message");
            return builder;
        }

        private Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("errorType", this.errorType);
            bundle.putString("title", this.title);
            bundle.putString("message", this.message);
            return bundle;
        }

        public ErrorDialogFragment build() {
            ErrorDialogFragment f = new ErrorDialogFragment();
            f.builder = this;

            // Not cancelable, so back presses and touches outside the dialog do not close it.
            f.setCancelable(false);
            return f;
        }

        public Builder setErrorType(int errorType) {
            this.errorType = errorType;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelListener(ErrorDialogOnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setPositiveListener(ErrorDialogClickListener clickListener) {
            positiveListener = clickListener;
            return this;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            builder = Builder.readFromBundle(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        if (builder.title != null) {
            dialogBuilder.setTitle(builder.title);
        }
        if (builder.message != null) {
            dialogBuilder.setMessage(builder.message);
        }
        // When any listener is set, each listener present gets its own button, which reports the
        // error type and the button id. Otherwise a single OK button dismisses the dialog through
        // positiveClickListener.
        if (builder.positiveListener != null || builder.negativeListener != null) {
            if (builder.positiveListener != null) {
                dialogBuilder.setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                builder.positiveListener.onButtonClick
                                        (dialog, builder.errorType, which);
                            }
                        });
            }
            if (builder.negativeListener != null) {
                dialogBuilder.setNegativeButton(
                        android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                builder.negativeListener.onButtonClick
                                        (dialog, builder.errorType, which);
                            }
                        });
            }
        } else {
            dialogBuilder.setPositiveButton(
                    android.R.string.ok,
                    positiveClickListener);
        }

        return dialogBuilder.create();
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * Dismisses first, then reports to the positive listener if one is set at click time, for
     * example one added later through setClickListener.
     */
    private final DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int which) {
            dialog.dismiss();
            if (builder.positiveListener != null) {
                builder.positiveListener.onButtonClick(dialog, builder.errorType, which);
            }
        }
    };

    public interface ErrorDialogClickListener {
        void onButtonClick(@NonNull DialogInterface dialogInterface, int errorType, int buttonType);
    }

    public interface ErrorDialogOnCancelListener {
        void onCancel(@NonNull DialogInterface dialogInterface);
    }

    /**
     * Whether the listener gets its own button depends on whether it was set before
     * onCreateDialog. Once the dialog exists, clicks on its OK button read the current value.
     */
    public void setClickListener(@NonNull ErrorDialogClickListener clickListener) {
        builder.positiveListener = clickListener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Merges the builder's values into the fragment's own saved state under plain keys, which
        // onCreate reads back.
        outState.putAll(builder.toBundle());
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Forwards cancellation to the cancel listener only if one was set on the Builder.
        if (builder.cancelListener != null) {
            builder.cancelListener.onCancel(dialog);
        }
    }
}
