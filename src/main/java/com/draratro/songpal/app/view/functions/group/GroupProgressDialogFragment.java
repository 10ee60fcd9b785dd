/*
 * Shows a non-cancelable dialog with a fixed title, a message built from a string plus a formatted
 * value argument, and a ColoredProgressBar as its view.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.functions.view.ColoredProgressBar;

public class GroupProgressDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        if (args == null) {
            // Without arguments the dialog is a plain AlertDialog with no title or progress bar.
            return builder.create();
        }

        builder.setTitle(R.string.group_progress_title);
        // A missing "value" reads as 0, which is what the format string then shows.
        int value = args.getInt("value");
        builder.setMessage(new StringBuffer()
                .append(getString(R.string.group_progress_message) + System.getProperty("line.separator"))
                .append(getString(R.string.group_progress_value_format, value)));

        ColoredProgressBar progressBar = new ColoredProgressBar(requireContext());
        // Padding is in pixels, so its visible size depends on the screen density.
        int space = 40;
        progressBar.setPadding(space, space, space, space);
        builder.setView(progressBar);

        Dialog dialog = builder.create();
        // The fragment is made non-cancelable so back presses do not close it, and outside touches
        // are turned off on the dialog as well.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        @NonNull
        public Builder value(int value) {
            args.putInt("value", value);
            return this;
        }

        @NonNull
        public GroupProgressDialogFragment create() {
            GroupProgressDialogFragment fragment = new GroupProgressDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
