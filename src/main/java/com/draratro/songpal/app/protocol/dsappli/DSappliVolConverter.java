/*
 * Converts volume between the UI scale of 0 to 30 and the device's 0 to 0xFF scale. It looks up a
 * 31-entry table going one way and searches the table's intervals going the other, clamping
 * out-of-range input at both ends.
 */
package com.draratro.songpal.app.protocol.dsappli;

public final class DSappliVolConverter {
    private static final String TAG = DSappliVolConverter.class.getSimpleName();
    public static int normalizedMin = 0;
    public static int normalizedMax = 0xFF;
    public static int minVolume = 0;
    /**
     * Doubles as the last index of VOLUME_TABLE, which has 31 entries, so the two must change
     * together.
     */
    public static int maxVolume = 30;
    public static int volumeStep = 1;

    private static final int[] VOLUME_TABLE = {0x00, 0x08, 0x11, 0x1A, 0x23, 0x2B, 0x34, 0x3D,
            0x46, 0x4E, 0x57, 0x60, 0x69, 0x71, 0x7A, 0x83,
            0x8C, 0x94, 0x9D, 0xA6, 0xAF, 0xB7, 0xC0, 0xC9,
            0xD2, 0xDA, 0xE3, 0xEC, 0xF5, 0xFE, 0xFF};

    private DSappliVolConverter(){
    }

    /**
     * UIの値をDSPの値に変換する
     * @param uiVolume UIからの値
     * @return DSPの値
     */
    public static int toDspVolume(int uiVolume) {
        int ret;
        if (uiVolume < minVolume) {
            ret = normalizedMin;
        } else if (uiVolume > maxVolume) {
            ret = normalizedMax;
        } else {
            // Direct index; for example UI 10 maps to 0x57.
            ret = VOLUME_TABLE[uiVolume];
        }
        return ret;
    }

    /**
     * DSPの値をUIの値に変換する
     * @param dspVolume DSPからの値
     * @return UIの値
     */
    public static int toUiVolume(int dspVolume) {
        dspVolume = dspVolume < normalizedMin ? normalizedMin : dspVolume;
        dspVolume = dspVolume > normalizedMax ? normalizedMax : dspVolume;
        int i;
        // Finds the step i whose interval runs from table[i] up to, but not including, table[i+1];
        // e.g. raw 0x50 gives 9 and raw 0xFE gives 29.
        for(i = 0 ; i < maxVolume ; i++) {
            if (dspVolume >= VOLUME_TABLE[i] && dspVolume < VOLUME_TABLE[i+1]) {
                break;
            }
        }
        // Only raw 0xFF matches no interval, so the loop runs out and the result is 30.
        return i >= maxVolume ? maxVolume : i;
    }
}
