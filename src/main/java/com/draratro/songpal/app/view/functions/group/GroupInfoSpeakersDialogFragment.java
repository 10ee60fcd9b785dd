/*
 * Shows a two-image dialog with a title line and a message, all taken from arguments that Builder
 * fills in. onCreateDialog sets each text only when present and sets both images every time, then
 * adds optional positive and negative buttons that call ButtonClickListener. No callback runs when
 * the dialog is cancelled without a button, because onCancel is not overridden here.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.databinding.SwapSpeakerDialogLayoutBinding;

public class GroupInfoSpeakersDialogFragment extends DialogFragment {
    private SwapSpeakerDialogLayoutBinding layoutBinding;
    private ButtonClickListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        layoutBinding = SwapSpeakerDialogLayoutBinding.inflate(LayoutInflater.from(requireContext()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        // Without arguments the dialog has no content or buttons.
        if (args == null) {
            return builder.create();
        }

        String message1 = args.getString("message1");
        // Binding fields can be null when the inflated layout lacks that view, so each one is
        // checked before use.
        if (message1 != null && layoutBinding.titleText != null) {
            layoutBinding.titleText.setText(message1);
        }

        String message2 = args.getString("message2");
        if (message2 != null && layoutBinding.messageText != null) {
            layoutBinding.messageText.setText(message2);
        }

        // Image IDs are applied unconditionally; an ID that imageLeft or imageRight did not set
        // reads as 0.
        int imageId = args.getInt("image_l");
        if (layoutBinding.firstImage != null) {
            layoutBinding.firstImage.setImageResource(imageId);
        }
        imageId = args.getInt("image_r");
        if (layoutBinding.secondImage != null) {
            layoutBinding.secondImage.setImageResource(imageId);
        }

        // Attached after the texts and images are filled in.
        builder.setView(layoutBinding.getRoot());

        String positive = args.getString("positive");
        // Buttons appear only for labels given to the builder; with neither, the dialog can only
        // be left by cancelling.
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

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called only from button clicks; a cancel reaches neither method.
     */
    public interface ButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * All setters write into one Bundle that create hands to the fragment as its arguments.
     */
    public static class Builder {
        private final Bundle args = new Bundle();

        @NonNull
        public Builder message1(String message1) {
            args.putString("message1", message1);
            return this;
        }

        @NonNull
        public Builder message2(String message2) {
            args.putString("message2", message2);
            return this;
        }

        @NonNull
        public Builder imageLeft(int imageId) {
            args.putInt("image_l", imageId);
            return this;
        }

        @NonNull
        public Builder imageRight(int imageId) {
            args.putInt("image_r", imageId);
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

        @NonNull
        public GroupInfoSpeakersDialogFragment create() {
            GroupInfoSpeakersDialogFragment fragment = new GroupInfoSpeakersDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
