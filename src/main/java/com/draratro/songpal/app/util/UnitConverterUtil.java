package com.draratro.songpal.app.util;

/**
 * Provide utility methods to convert units.
 */

public class UnitConverterUtil {

    private static final float STEP = 0.25f;
    private static final float STEP_RAW = 0.0328f;

    /**
     * Returns Raw units
     * @param step in 0.25 dB unit
     * @return Raw units
     */
    public static int convertToRaw(final int step) {
        // Example: step 4 (1.0 dB) gives 4 * 0.25 / 0.0328 = 30.49, which rounds to 30 raw.
        return Math.round(step * STEP / STEP_RAW);
    }

    /**
     * Returns dB units
     * @param raw in Raw units
     * @return dB units
     */
    public static float convertToDecibel(final int raw) {
        // The result snaps to a 0.25 dB multiple. For example, raw 30 gives 0.984 / 0.25 = 3.936,
        // which rounds to 4 steps, so 1.0 dB.
        return Math.round(raw * STEP_RAW / STEP) * STEP;
    }

    /**
     * Scale value by 0.01
     * @param value Not scaled value.
     */
    public static float scaleByHundredth(final int value) {
        return value * 0.01f;
    }

    public static int convertToStep(final int raw) {
        // This is the inverse of convertToRaw, so raw 30 gives step 4.
        return Math.round(convertToDecibel(raw) / STEP);
    }
}
