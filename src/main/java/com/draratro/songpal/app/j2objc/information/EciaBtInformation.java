/*
 * Holds an enabled flag and a byte array, compared by value: equals checks the flag and the array
 * contents, and hashCode combines both. The array is stored and returned exactly as passed in,
 * with no copy made. The no-argument constructor gives an empty array and false.
 */
package com.draratro.songpal.app.j2objc.information;

import java.util.Arrays;
import java.util.Objects;

public final class EciaBtInformation {
    
    private byte[] data;
    
    private boolean enabled;

    public EciaBtInformation() {
        this.data = new byte[0];
    }

    public EciaBtInformation(boolean enabled, byte[] data) {
        this.enabled = enabled;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if(!(other instanceof EciaBtInformation)) {
            return false;
        }
        EciaBtInformation o = (EciaBtInformation)other;
        return this.enabled == o.enabled && Arrays.equals(this.data, o.data);
    }

    @Override
    public final int hashCode() {
        // With enabled true and an empty array this is 1262 * 31 + 1 = 39123.
        return Objects.hash(enabled) * 31 + Arrays.hashCode(data);
    }
}
