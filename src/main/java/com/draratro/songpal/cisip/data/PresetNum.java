/*
 * Accepts preset numbers from 1 to 255; zero and negative values fail.
 */
package com.draratro.songpal.cisip.data;

public final class PresetNum {
    public static boolean isValidPresetNum(int preset) {
        return (1 <= preset) && (preset <= 255);
    }
}
