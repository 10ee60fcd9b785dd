/*
 * Builds an AlertDialog around the inflated name layout, binds its message and name field with
 * ButterKnife, and keeps the positive button's enabled state in step with the field's text. The
 * listener and the keyboard flag are plain fields set through the setters before the dialog is
 * shown, not carried in the arguments. The field's focus listener, the button handlers and the
 * text watcher read them only when they fire.
 */
package com.draratro.songpal.app.view.functions.devicesetting.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draratro.songpal.R;

/**
 * Asks for a new name of a setting (the device name). The title, the message and the current name
 * come in the arguments TITLE_KEY_NAME, MESSAGE and DEVICE_KEY_NAME. OK, enabled only for a
 * non-empty name, hands the name to the listener.
 */
public class EditNameDialogFragment extends DialogFragment {

    /** Receives the name that was confirmed. */
    public interface OnEditNameChangeListener {
        void onNameChanged(String name);
    }

    @BindView(android.R.id.message)
    TextView mTxtMessage;
    @BindView(2131296736)
    EditText mEtName;

    /**
     * With no listener, OK only hides the keyboard and closes the dialog.
     */
    private OnEditNameChangeListener listener;
    private boolean showKeyboardOnFocus = true;

    public void setListener(OnEditNameChangeListener listener) {
        this.listener = listener;
    }

    /** Whether the keyboard opens when the name field takes focus; true unless set. */
    public void setShowKeyboardOnFocus(boolean showKeyboardOnFocus) {
        this.showKeyboardOnFocus = showKeyboardOnFocus;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so the title, message and name all fall back
        // to an empty string rather than null.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final View view = requireActivity().getLayoutInflater().inflate(R.layout.edit_name_dialog, null);
        // The bound fields are null until this runs, so nothing below may be moved above it.
        ButterKnife.bind(this, view);

        mTxtMessage.setText(args.getString("MESSAGE", ""));
        final String name = args.getString("DEVICE_KEY_NAME", "");
        mEtName.setText(name);
        // Puts the caret after the current name, e.g. at 7 for a 7-character name, so typing
        // appends.
        mEtName.setSelection(name.length());
        mEtName.setOnFocusChangeListener((v, hasFocus) -> {
            // The flag is read when focus arrives, so a setter call made after the dialog is built
            // still takes effect.
            if (hasFocus && showKeyboardOnFocus) {
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtName, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("TITLE_KEY_NAME", ""))
                .setView(view)
                .setPositiveButton(R.string.dialog_positive_button, (d, which) -> {
                    // The name is handed on exactly as typed, not trimmed.
                    hideKeyboard();
                    if (listener != null) {
                        listener.onNameChanged(mEtName.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_negative_button, (d, which) -> hideKeyboard())
                .create();

        // The positive button does not exist until the dialog is shown, so its first state is set
        // here; an empty starting name shows OK disabled.
        dialog.setOnShowListener(di -> updatePositiveButton(dialog));
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-checks the button, e.g. deleting the last character disables OK.
                updatePositiveButton(dialog);
            }
        });
        return dialog;
    }

    private void updatePositiveButton(AlertDialog dialog) {
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Before the dialog is shown there is no button; onShow sets its state later.
        if (button != null) {
            // Only the length counts, so a name made of spaces still enables OK.
            button.setEnabled(mEtName.getText().length() > 0);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(mEtName.getWindowToken(), 0);
    }
}
