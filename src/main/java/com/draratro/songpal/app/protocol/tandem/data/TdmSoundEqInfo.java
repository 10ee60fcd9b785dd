/*
 * Mutable order and value pair whose natural ordering sorts ascending by order alone, ignoring
 * value.
 */
package com.draratro.songpal.app.protocol.tandem.data;

public class TdmSoundEqInfo implements Comparable<TdmSoundEqInfo> {
    public int order;
    public int value;

    @Override
    public int compareTo(TdmSoundEqInfo another) {
        if (this.order > another.order) {
            return 1;
        } else if (this.order < another.order) {
            return -1;
        } else return 0;
    }
}
