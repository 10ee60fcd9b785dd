/*
 * Writes a message to the debug log and ignores the call when the context or message is null; the
 * context is checked but not otherwise used.
 */
package com.draratro.songpal.app.util;

import android.content.Context;

import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;

public class DebugToast {

    public static void logDebugMessage(Context context, CharSequence message) {
        if (!SafeArgsCheck.allNotNull(context, message)) {
            return;
        }

        SpLog.debug(logTag, message.toString());
    }

    private final static String logTag = DebugToast.class.getSimpleName();
}
