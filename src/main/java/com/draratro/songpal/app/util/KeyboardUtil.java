/*
 * Hides or shows the Android soft keyboard. hideKeyboard closes it for the view holding focus,
 * while showKeyboardOnFocus puts the cursor at the end of an EditText, attaches a listener that
 * asks for the keyboard on gaining focus, then requests focus so the listener fires. Both return
 * without action on null arguments.
 */
package com.draratro.songpal.app.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static void hideKeyboard(final Activity activity) {
        if (activity == null) {
            return;
        }
        View focusedView = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focusedView != null) {
            ((InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            focusedView.getWindowToken(), 0);
        }
    }

    public static void showKeyboardOnFocus(final Activity activity, final EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        editText.setSelection(editText.getText().length());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE))
                            .showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // The listener is set before requesting focus so the focus change reaches it, and the
        // field is made focusable first so requestFocus can succeed.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }
}
