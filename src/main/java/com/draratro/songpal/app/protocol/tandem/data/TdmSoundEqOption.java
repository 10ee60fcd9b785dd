/*
 * Immutable order and value pair whose compareTo ranks it against a TdmSoundEqInfo by order alone,
 * returning -1, 0 or 1.
 */
package com.draratro.songpal.app.protocol.tandem.data;

public class TdmSoundEqOption implements Comparable<TdmSoundEqInfo> {
    public final int order;
    public final int value;

    public TdmSoundEqOption(int order, int value) {
        this.order = order;
        this.value = value;
    }

    @Override
    public int compareTo(TdmSoundEqInfo another) {
        if (this.order > another.order) {
            return 1;
        } else if (this.order < another.order) {
            return -1;
        } else return 0;
    }
}
