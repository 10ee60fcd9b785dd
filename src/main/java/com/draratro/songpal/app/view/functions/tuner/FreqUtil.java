/*
 * Turns an integer tuner frequency and a TunerBrowser.Type into display text. formatFrequency
 * joins the number from formatFrequencyNumber with the unit from getFrequencyUnit, which is read
 * from app resources. AM, MW, LW and SW share one integer format and one unit, while FM uses two
 * decimals and its own unit. GENERIC_TUNER picks FM or AM by the size of the value, and unknown
 * types give an empty string.
 */
package com.draratro.songpal.app.view.functions.tuner;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.util.SpLog;

import java.util.Locale;

public class FreqUtil {
    private static final String TAG = FreqUtil.class.getSimpleName();

    /**
     * format Frequency for display.
     * <pre>
     * ex) FM:xx.xx AM:xxxx
     * </pre>
     *
     * @return Frequency text for display or empty string(if type is unknown)
     */
    public static String formatFrequency(int freq, TunerBrowser.Type type) {
        // A null type makes the enum switch throw NullPointerException, here and in the two
        // methods below.
        switch (type) {
            case AM:
            case MW:
            case LW:
            case SW:
            case FM:
                return formatFrequencyNumber(freq, type) + getFrequencyUnit(freq, type);
            case GENERIC_TUNER:
                // Values strictly above 10000000 are formatted as FM and all others as AM, so
                // exactly 10000000 counts as AM.
                return (freq > 10000000) ?
                        (formatFrequency(freq, TunerBrowser.Type.FM)) :
                        (formatFrequency(freq, TunerBrowser.Type.AM));
            default:
                SpLog.warn(TAG, "Unknown Type: " + type);
                return "";
        }
    }

    /**
     * format Frequency (without units).
     *
     * <pre>
     * ex) FM:xx.xx AM:xxxx
     * </pre>
     *
     * @return Frequency String(without Unit) or empty string(if type is unknown)
     */
    public static String formatFrequencyNumber(int freq, TunerBrowser.Type type) {
        switch (type) {
            case AM:
            case MW:
            case LW:
            case SW:
                // Integer division drops the remainder, so 1008000 gives "1008".
                return String.format(Locale.ENGLISH, "%d", (freq / 1000));
            // For example, 98500000 gives 98 and 500000 / 10000 = 50, which makes "98.50". Digits
            // past the second decimal are cut off, not rounded, so 98567000 gives "98.56".
            case FM:
                // Show Frequency with 2nd decimal places.
                return String.format(Locale.ENGLISH, "%d.%02d", (freq / 1000000),
                        (freq % 1000000) / 10000);
            case GENERIC_TUNER:
                return (freq > 10000000) ?
                        (formatFrequencyNumber(freq, TunerBrowser.Type.FM)) :
                        (formatFrequencyNumber(freq, TunerBrowser.Type.AM));
        }
        SpLog.warn(TAG, "Unknown Type: " + type);
        return "";
    }

    public static String getFrequencyUnit(int freq, TunerBrowser.Type type) {
        switch (type) {
            case AM:
            case MW:
            case LW:
            case SW:
                return SongPal.getContext().getResources().getString(
                        R.string.g5
                );
            case FM:
                return SongPal.getContext().getString(R.string.h5);
            case GENERIC_TUNER:
                return (freq > 10000000) ?
                        (getFrequencyUnit(freq, TunerBrowser.Type.FM)) :
                        (getFrequencyUnit(freq, TunerBrowser.Type.AM));
        }
        // Unknown types get an empty unit here without the warning the other two methods log.
        return "";
    }
}
