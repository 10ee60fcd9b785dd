/*
 * Forwards messages to android.util.Log under the tag "Basel" at the given priority, but only
 * while the enabled flag is set; unknown priorities are dropped.
 */
package com.draratro.nfx.app.basel;

import android.util.Log;

public class Util {
    /**
     * The flag is private and never assigned in this class, so log writes nothing as it stands.
     */
    private static boolean enabled = false;

    public static void log(int priority, String message) {
        if (enabled) {
            switch (priority) {
                case Log.VERBOSE:
                    Log.v("Basel", message);
                    return;
                case Log.DEBUG:
                    Log.d("Basel", message);
                    return;
                case Log.INFO:
                    Log.i("Basel", message);
                    return;
                case Log.WARN:
                    Log.w("Basel", message);
                    return;
                case Log.ERROR:
                    Log.e("Basel", message);
                    return;
                default:
                    return;
            }
        }
    }
}
