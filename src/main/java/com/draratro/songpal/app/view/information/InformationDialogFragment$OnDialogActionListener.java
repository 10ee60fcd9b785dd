/*
 * Callback a dialog's host implements to learn that OK was pressed.
 */
package com.draratro.songpal.app.view.information;

public interface InformationDialogFragment$OnDialogActionListener {
    void onOkClicked();
}
