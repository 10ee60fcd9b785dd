/*
 * Callback for a dialog click, given the dialog and which code.
 */
package com.draratro.songpal.app.view;

import android.content.DialogInterface;

public interface DialogListener {
    void onDialogClick(DialogInterface dialog, int which);
}
