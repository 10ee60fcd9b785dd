/*
 * Accepts only zones 0, 1 and 2; anything else fails.
 */
package com.draratro.songpal.cisip.data;

public final class Zone {
    public static boolean isValidZone(int zone) {
        return (0 <= zone) && (zone <= 2);
    }
}
