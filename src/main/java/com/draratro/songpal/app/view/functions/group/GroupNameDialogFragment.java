/*
 * Lets the user edit a group name in an EditText that starts filled with the groupName argument,
 * with the positive button enabled only while the text is non-empty. On confirm the soft keyboard
 * is hidden and the text is checked against a 63-byte UTF-8 limit. A longer name opens a
 * non-cancelable error alert instead of calling the listener, and that alert's OK posts
 * ShowGroupNameDialogEvent on the bus. A valid name goes to ActionListener.onConfirm, and the
 * negative button calls onCancel.
 */
package com.draratro.songpal.app.view.functions.group;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ShowGroupNameDialogEvent;

import java.nio.charset.Charset;

public class GroupNameDialogFragment extends DialogFragment {
    private ActionListener listener;
    /**
     * Defaults to true; set it through the setter before the dialog is shown, since the focus
     * listener reads it on every focus change.
     */
    private boolean showKeyboardOnFocus = true;
    /**
     * Keeps a second error alert from stacking on one already shown; it is cleared only by that
     * alert's OK button.
     */
    private boolean errorShown = false;

    /**
     * The name goes into the arguments so a recreated fragment still has it.
     */
    public static GroupNameDialogFragment newInstance(String groupName) {
        Bundle args = new Bundle();
        args.putString("groupName", groupName);

        GroupNameDialogFragment fragment = new GroupNameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showErrorDialog(@StringRes int message) {
        if (errorShown) {
            return;
        }
        // setCancelable(false) makes OK the only way out, which guarantees errorShown is reset.
        new AlertDialog.Builder(requireContext())
                .setTitle(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorShown = false;
                        // The event is posted on the bus once the error is acknowledged; this
                        // class does not handle it itself.
                        BusProvider.getBus().post(new ShowGroupNameDialogEvent());
                    }
                })
                .show();
        errorShown = true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle ar = getArguments();
        // Defaults to an empty string so the setSelection call below never sees null; the caret is
        // placed after the last character.
        String groupName = "";
        if (ar != null) {
            groupName = ar.getString("groupName", "");
        }

        EditText editText = new EditText(getActivity());
        editText.setSingleLine(true);
        editText.setText(groupName);
        // A fixed ID lets the framework save and restore the view's state, such as the typed text,
        // when the dialog is recreated.
        editText.setId(R.id.q_group_name_dialog_edittext);
        editText.setSelection(groupName.length());

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (showKeyboardOnFocus) {
                    InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput runs on both gaining and losing focus, so each focus change
                    // flips the keyboard.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.group_name_dialog_title)
                .setView(editText)
                .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Clicking the button dismisses the AlertDialog, so the keyboard is hidden
                        // first from the EditText's window.
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        String buf = editText.getText().toString();

                        // Names longer than 63 bytes in UTF-8 are rejected
                        if (buf.getBytes(Charset.forName("UTF-8")).length > 63) {
                            showErrorDialog(R.string.group_name_too_long);
                            return;
                        }

                        if (listener != null) {
                            listener.onConfirm(buf);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden and onCancel called only when a listener is set.
                        if (listener != null) {
                            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            listener.onCancel();
                        }
                    }
                })
                .create();

        // getButton returns null until the dialog is shown, so the initial enabled state is set
        // here, for example disabled when groupName is empty.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface di) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(editText.getText().length() > 0);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so clearing the field disables confirm and typing
                // any character enables it.
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setEnabled(editText.getText().length() > 0);
                }
            }
        });

        return dialog;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setShowKeyboardOnFocus(boolean showKeyboardOnFocus) {
        this.showKeyboardOnFocus = showKeyboardOnFocus;
    }

    /**
     * onConfirm receives only names within the byte limit; onCancel comes from the negative button
     * alone.
     */
    public interface ActionListener {
        void onConfirm(String response);

        void onCancel();
    }
}
