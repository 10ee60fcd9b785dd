/*
 * Holds the source functions a device can switch between. From the list it is given, it keeps only
 * the types that SrcChangeProcessor.isAcceptableSource accepts, and it is the detail object
 * attached when SOURCE_CHANGE is listed.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.sourcechange.processor.SrcChangeProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SrcChangeCapability {

    private final List<FunctionType> supportedFunctions = new ArrayList<>();

    public SrcChangeCapability(List<FunctionType> arg) {
        for (FunctionType type : arg) {
            // Filters without reordering or removing duplicates, so the stored list keeps the
            // input order. Equality is therefore order-sensitive, and [A, B] does not equal [B,
            // A].
            if (!SrcChangeProcessor.isAcceptableSource(type)) {
                continue;
            }
            supportedFunctions.add(type);
        }
    }

    public List<FunctionType> getSupportedFunctions() {
        // Returns the internal list itself rather than a copy, so changes made by a caller alter
        // this object's equality.
        return supportedFunctions;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SrcChangeCapability)) {
            return false;
        }
        SrcChangeCapability other = (SrcChangeCapability) o;
        return supportedFunctions.equals(other.supportedFunctions);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(supportedFunctions);
    }
}
