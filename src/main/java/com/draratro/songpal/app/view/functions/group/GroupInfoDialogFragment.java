/*
 * Shows an alert dialog whose title, message, buttons and cancel behaviour come from the
 * fragment's argument Bundle, which the nested Builder fills under fixed string keys. Button taps
 * go to an optional ButtonClickListener that the caller sets on the built fragment. That listener
 * lives only in a field, not in the Bundle, so the arguments alone do not restore it.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

public class GroupInfoDialogFragment extends DialogFragment {

    private static final String TAG = GroupInfoDialogFragment.class.getSimpleName();
    public interface ButtonClickListener {
        public void onPositiveClick();
        public void onNegativeClick();
    }

    /**
     * Read at click time rather than when the dialog is built, so a listener set after
     * onCreateDialog still receives clicks; while null, taps only close the dialog.
     */
    ButtonClickListener buttonClickListener;

    public void setButtonClickListener(ButtonClickListener listener) {
        buttonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());

        Bundle arguments = getArguments();
        // Without arguments the dialog is empty and keeps the default cancel behaviour.
        if (arguments == null) {
            return build.create();
        }

        // Each optional part is added only when its key is present, so an absent key leaves that
        // title, message or button out of the dialog.
        String title = arguments.getString("title");
        if (title != null) {
            build.setTitle(title);
        }

        String message = arguments.getString("message1");
        if (message != null) {
            build.setMessage(message);
        }

        String positive = arguments.getString("positive");
        if (positive != null) {
            build.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onPositiveClick();
                   }
                }
            });
        }

        String negative = arguments.getString("negative");
        if (negative != null) {
            build.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonClickListener != null) {
                        buttonClickListener.onNegativeClick();
                    }
                }
            });
        }


        // Defaults to true when unset. The same flag drives the builder, the fragment and
        // outside-touch cancelling, because a DialogFragment's own cancelable setting governs the
        // dialog it shows.
        boolean cancellable = arguments.getBoolean("cancellable", true);
        build.setCancelable(cancellable);

        final AlertDialog dialog = build.create();
        this.setCancelable(cancellable);

        dialog.setCanceledOnTouchOutside(cancellable);
        return dialog;
    }

    public static class Builder {

        /**
         * Keys written here must match those read in onCreateDialog, for example setMessage stores
         * under message1 and setCancellable under cancellable.
         */
        private final Bundle args = new Bundle();

        public Builder setMessage(final String msg) {
            args.putString("message1", msg);
            return this;
        }

        public Builder setCancellable(final boolean cancellable) {
            args.putBoolean("cancellable", cancellable);
            return this;
        }

        public GroupInfoDialogFragment build() {
            GroupInfoDialogFragment dialog = new GroupInfoDialogFragment();
            dialog.setArguments(args);
            return dialog;
        }

        public Builder setPositiveButtonText(final String text) {
            args.putString("positive", text);
            return this;
        }
        public Builder setNegativeButtonText(final String text) {
            args.putString("negative", text);
            return this;
        }
    }
}
