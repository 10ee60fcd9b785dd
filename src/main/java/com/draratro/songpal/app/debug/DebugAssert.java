/*
 * Keeps the debug assert mode and an assertion log in a private SharedPreferences file, reached
 * through the application context from SongPal. The mode is stored as the string value of an
 * AssertMode constant and read back by comparing against that string. The log is one string made
 * from a string resource filled with a timestamp and an error's stack trace, and each save
 * replaces the previous one.
 */
package com.draratro.songpal.app.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.util.SpLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugAssert {

    private static final String TAG = DebugAssert.class.getSimpleName();

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.JAPAN);

    public enum AssertMode {
        NORMAL_MODE("normal_mode"),
        ASSERT_MODE("assert_mode");

        String value;

        AssertMode(String value) {
            this.value = value;
        }
    }

    public static void log(String s) {
        // Does nothing in this build.
    }

    static AssertMode getAssertMode() {
        AssertMode result = AssertMode.NORMAL_MODE;

        // A missing key, or any text other than ASSERT_MODE's value, leaves the result at
        // NORMAL_MODE.
        String savedValue = getPreferences().getString("debug_assert_mode", "");
        if (AssertMode.ASSERT_MODE.value.equals(savedValue)) {
            result = AssertMode.ASSERT_MODE;
        }
        SpLog.debug(TAG, "getAssertMode(): " + result);
        return result;
    }

    static String getAssertionLogContent() {
        SpLog.debug(TAG, "getAssertionLogContent()");
        return getPreferences().getString("debug_assertion_log_content", "");
    }

    private static String buildLogContent(AssertionError e) {
        Date now = new Date(System.currentTimeMillis());
        // The resource string takes two format arguments: first the time to the millisecond, then
        // the full stack trace.
        return SongPal.getContext().getString(R.string.i0, DATE_FORMAT.format(now), getStackTraceString(e));
    }

    private static SharedPreferences getPreferences() {
        return SongPal.getContext().getSharedPreferences("mc_debug_assert_pref", Context.MODE_PRIVATE);
    }

    private static String getStackTraceString(AssertionError e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the trace and its cause chain into the StringWriter, and the
        // flush makes sure nothing is left in the PrintWriter before toString.
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    static void saveAssertMode(AssertMode newMode) {
        SpLog.debug(TAG, "saveAssertMode(): " + newMode.value);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("debug_assert_mode", newMode.value);
        // apply() updates the in-memory preferences at once, so a following getAssertMode()
        // already sees the new mode.
        editor.apply();
    }

    @SuppressLint("ApplySharedPref")
    private static void saveAssertionLog(AssertionError e) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // commit() writes synchronously and overwrites the stored log, so only the latest
        // assertion is kept.
        editor.putString("debug_assertion_log_content", buildLogContent(e));
        editor.commit();
    }
}
