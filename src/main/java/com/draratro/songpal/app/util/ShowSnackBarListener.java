/*
 * Callback through which a caller asks for a message string to be shown.
 */
package com.draratro.songpal.app.util;

public interface ShowSnackBarListener {

    void showMessage(String message);

}
