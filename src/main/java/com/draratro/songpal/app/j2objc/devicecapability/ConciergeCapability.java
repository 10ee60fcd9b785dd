/*
 * Keeps the concierge ids a device reports, dropping OUT_OF_RANGE, in a set that keeps first-seen
 * order and ignores duplicates; two instances are equal when they hold the same ids, whatever
 * their order.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import com.draratro.songpal.tandemfamily.message.mc1.cncrgecia.param.ConciergeId;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public final class ConciergeCapability {

    private final Set<ConciergeId> conciergeIds = new LinkedHashSet<>();

    public ConciergeCapability(Set<ConciergeId> arg) {
        for (ConciergeId id : arg) {
            if (id == ConciergeId.OUT_OF_RANGE) {
                continue;
            }
            conciergeIds.add(id);
        }
    }

    public Set<ConciergeId> getConciergeIds() {
        // Returns the internal set itself rather than a copy, so a caller that changes it also
        // changes this object's equality and hash code.
        return conciergeIds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConciergeCapability)) {
            return false;
        }
        ConciergeCapability other = (ConciergeCapability) o;
        return conciergeIds.equals(other.conciergeIds);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(conciergeIds);
    }
}
