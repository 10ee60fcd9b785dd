/*
 * Pairs a band information type with a 16-bit value, compared by both fields so equal pairs hash
 * alike.
 */
package com.draratro.songpal.tandemfamily.message.mdr.param;

public class EqBandInformation {
    private EqBandInformationType bandType;
    private int value;

    public EqBandInformation(EqBandInformationType bandType, int value) {
        this.bandType = bandType;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (!(o instanceof EqBandInformation)) { return false; }

        EqBandInformation that = (EqBandInformation) o;

        return bandType == that.bandType && value == that.value;
    }

    @Override
    public int hashCode() {
        // Computed as 31 * typeHash + value; a null bandType makes this throw
        // NullPointerException, although equals tolerates it through ==.
        int result = bandType.hashCode();
        result = 31 * result + value;
        return result;
    }
}
