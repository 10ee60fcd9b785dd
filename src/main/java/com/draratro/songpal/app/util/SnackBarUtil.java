/*
 * Builds Material Snackbars with short or long duration from a string resource id or plain text,
 * without showing them, so callers must call show(). The multiline variants raise the message
 * TextView's line limit to 5. R here is the Material library's R, which is what provides the
 * snackbar_text id.
 */
package com.draratro.songpal.app.util;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {
    public static Snackbar makeShortSnackBar(View view, int message){
        return Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
    }

    public static Snackbar makeShortMultilineSnackBar(View view, int message){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        setMultiline(snackbar);
        return snackbar;
    }

    public static Snackbar makeShortMultilineTextSnackBar(View view, String message){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        setMultiline(snackbar);
        return snackbar;
    }

    public static Snackbar makeLongMultilineTextSnackBar(View view, String message){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        setMultiline(snackbar);
        return snackbar;
    }

    /**
     * If the Snackbar layout has no view with that id, the snackbar keeps its default line limit.
     */
    private static void setMultiline(Snackbar snackbar){
        TextView snackbarTextView = snackbar.getView()
                .findViewById(R.id.snackbar_text);
        if (snackbarTextView != null) {

            // 複数行を許可する設定を行う
            snackbarTextView.setMaxLines(5);
        }
    }
}
