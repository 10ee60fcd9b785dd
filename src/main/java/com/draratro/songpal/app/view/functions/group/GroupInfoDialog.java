/*
 * Builds an information dialog from optional arguments that Builder collects: an icon, a device
 * name, a title, two messages, an alignment for the first message, a progress flag and button
 * labels. onCreateDialog reveals each view only when its argument is present and the binding has
 * that view, then attaches the layout. Button presses go to ActionListener, and a cancel, such as
 * a back press, is reported the same way as the negative button.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.databinding.GroupingInfoDialogLayoutBinding;

public class GroupInfoDialog extends DialogFragment {
    private GroupingInfoDialogLayoutBinding layoutBinding;
    private ActionListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        layoutBinding = GroupingInfoDialogLayoutBinding.inflate(LayoutInflater.from(requireContext()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        // With no arguments the dialog is empty: no title, no buttons and no custom view.
        if (args == null) {
            return builder.create();
        }

        // The default of 0 means no icon; only positive resource IDs are shown.
        int deviceIcon = args.getInt("deviceIcon", 0);
        // Binding fields are checked for null because the layout in use may not contain every
        // view.
        if (deviceIcon > 0 && layoutBinding.deviceImage != null) {
            layoutBinding.deviceImage.showMrImage(deviceIcon, false, true);
            layoutBinding.deviceImage.setVisibility(View.VISIBLE);
        }
        String deviceName = args.getString("deviceName");
        if (deviceName != null && layoutBinding.titleText != null) {
            layoutBinding.titleText.setText(deviceName);
            layoutBinding.titleText.setVisibility(View.VISIBLE);
        }

        String title = args.getString("title");
        if (title != null) {
            builder.setTitle(title);
        }

        String message1 = args.getString("message1");
        if (message1 != null && layoutBinding.subtitleText != null) {
            layoutBinding.subtitleText.setText(message1);
            layoutBinding.subtitleText.setVisibility(View.VISIBLE);

            // The alignment travels as the enum's name string, with START as the default;
            // message1Alignment(CENTER) stores "CENTER", which maps to Gravity.CENTER below.
            String alignmentName = args.getString("message1Align", Builder.TextAlignment.START.name());
            switch (Builder.TextAlignment.valueOf(alignmentName)) {
                case START:
                    // Gravity.LEFT and RIGHT are absolute, so START and END do not flip in
                    // right-to-left layouts.
                    layoutBinding.subtitleText.setGravity(Gravity.LEFT);
                    break;
                case CENTER:
                    layoutBinding.subtitleText.setGravity(Gravity.CENTER);
                    break;
                case END:
                    layoutBinding.subtitleText.setGravity(Gravity.RIGHT);
                    break;
            }
        }

        String message2 = args.getString("message2");
        if (message2 != null && layoutBinding.statusText != null) {
            layoutBinding.statusText.setText(message2);
            layoutBinding.statusText.setVisibility(View.VISIBLE);
        }

        // The bar is made visible only through withProgress; nothing here hides it again.
        boolean addProgress = args.getBoolean("progress", false);
        if (addProgress && layoutBinding.progressBar != null) {
            layoutBinding.progressBar.setVisibility(View.VISIBLE);
        }

        // The view is attached after all visibility changes, so the dialog shows the finished
        // layout.
        builder.setView(layoutBinding.getRoot());

        String positive = args.getString("positive");
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        }

        String negative = args.getString("negative");
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        layoutBinding = null;
        super.onDestroyView();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back presses and other cancels call onNegativeClick, so callers get the same signal as
        // the negative button.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onNegativeClick();
        }
    }

    /**
     * Both callbacks can fire for the negative path, once from the button and once from cancel
     * handling, so receivers should tolerate either.
     */
    public interface ActionListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        @NonNull
        public Builder title(String title) {
            args.putString("title", title);
            return this;
        }

        @NonNull
        public Builder message1(String message1) {
            args.putString("message1", message1);
            return this;
        }

        @NonNull
        public Builder message1Alignment(TextAlignment alignment) {
            // Stores the enum name so onCreateDialog can rebuild the value with valueOf.
            args.putString("message1Align", alignment.name());
            return this;
        }

        @NonNull
        public Builder message2(String message2) {
            args.putString("message2", message2);
            return this;
        }

        @NonNull
        public Builder deviceIcon(int deviceIcon) {
            args.putInt("deviceIcon", deviceIcon);
            return this;
        }

        @NonNull
        public Builder deviceName(String deviceName) {
            args.putString("deviceName", deviceName);
            return this;
        }

        @NonNull
        public Builder negative(String negative) {
            args.putString("negative", negative);
            return this;
        }

        @NonNull
        public Builder positive(String positive) {
            args.putString("positive", positive);
            return this;
        }

        /**
         * There is no way to clear the flag once set on this builder.
         */
        @NonNull
        public Builder withProgress() {
            args.putBoolean("progress", true);
            return this;
        }

        @NonNull
        public GroupInfoDialog create() {
            GroupInfoDialog fragment = new GroupInfoDialog();
            fragment.setArguments(args);
            return fragment;
        }

        public enum TextAlignment {
            START, CENTER, END
        }

    }
}
