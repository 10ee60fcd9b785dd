/*
 * Builds a device-name-change notice on top of the base info dialog. The base supplies the title,
 * the buttons and the cancel behaviour from the arguments, and this class adds a custom view with
 * the message and an optional note. The Builder writes the texts into a bundle, build copies that
 * bundle into the fragment's arguments, and onCreateDialog reads them back.
 */
package com.draratro.songpal.app.view.information;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.songpal.R;

/**
 * The notice shown after a device name change: a title, the message and a note under it, with the
 * buttons of InfoDialogFragment.
 */
public class DeviceNameChangeNoticeDialogFragment extends InfoDialogFragment {

    /**
     * This key differs from the base message key, so the base dialog sets no message of its own
     * and the text appears only in the custom view.
     */
    private static final String KEY_NOTICE_MESSAGE = "notice_message";
    private static final String KEY_NOTE = "note";

    @BindView(R.id.device_name_change_notice_message_1_text_view)
    TextView mMessage1TextView;
    @BindView(R.id.device_name_change_notice_message_2_text_view)
    TextView mMessage2TextView;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast holds because the base builds its dialog with AlertDialog.Builder.
        final AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        final View view = requireActivity().getLayoutInflater().inflate(R.layout.device_name_change_notice_dialog, null);
        ButterKnife.bind(this, view);
        // Without arguments an empty bundle is used, so both texts are null and the note view is
        // hidden.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mMessage1TextView.setText(args.getString(KEY_NOTICE_MESSAGE));
        final String note = args.getString(KEY_NOTE);
        mMessage2TextView.setText(note);
        mMessage2TextView.setVisibility(note == null || note.isEmpty() ? View.GONE : View.VISIBLE);
        // The custom view is attached to the dialog the base created, before that dialog is
        // returned and shown.
        dialog.setView(view);
        return dialog;
    }

    /** Gathers the texts of a DeviceNameChangeNoticeDialogFragment. */
    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setTitle(String title) {
            args.putString(KEY_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString(KEY_NOTICE_MESSAGE, message);
            return this;
        }

        /** The text under the message; left out when empty. */
        public Builder setNote(String note) {
            args.putString(KEY_NOTE, note);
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

        public DeviceNameChangeNoticeDialogFragment build() {
            final DeviceNameChangeNoticeDialogFragment fragment = new DeviceNameChangeNoticeDialogFragment();
            // The bundle is copied, so later setter calls on the same Builder do not change a
            // fragment that was already built.
            fragment.setArguments(new Bundle(args));
            return fragment;
        }
    }
}
