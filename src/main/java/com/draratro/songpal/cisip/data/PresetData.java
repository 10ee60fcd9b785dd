/*
 * Accepts only preset data values from 128 to 134 inclusive.
 */
package com.draratro.songpal.cisip.data;

public final class PresetData {
    public static boolean isValidPresetData(int preset) {
        return (128 <= preset) && (preset <= 134);
    }
}
