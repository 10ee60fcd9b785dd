/*
 * Checks a volume against the range for its type: types 1 and 2 allow -32767 to 32766, type 3
 * allows 0 to 74, and type 4 allows -1 to 1. Any other type fails.
 */
package com.draratro.songpal.cisip.data;

public class VolumeAttribute {
    public static boolean isValidVolume(int volume, int volType) {
        boolean ret = false;
        if (volType == 1) {
            ret = (-32767 <= volume) && (volume <= 32766);
        } else if (volType == 2) {
            ret = (-32767 <= volume) && (volume <= 32766);
        } else if (volType == 3) {
            ret = (0 <= volume) && (volume <= 74);
        } else if (volType == 4) {
            ret = (-1 <= volume) && (volume <= 1);
        }
        return ret;
    }
}
