package com.draratro.songpal.tandemfamily.capabilitystore;

import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;

/**
 * Filter to apply when store capabilities into the storage.
 */
public interface CapabilityFilter {

    /**
     * If the given capability payload is able to register, this method returns true.
     * @param capability Capability payload to check whether it is available to register.
     * @return If the given capability is available to register, this method returns true.
     */
    boolean accept(byte[] capability);

    /**
     * The table this filter applies to. The accessor keeps one filter per table, so a later filter
     * for the same table replaces an earlier one.
     */
    TandemfamilyTableNumber getTableNumber();

}
