package com.draratro.songpal.tandemfamily.capabilitystore;

import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;

/**
 * Store / load capabilities to storage.
 */
public interface CapabilityStorage {

    /**
     * Store the JSON string made from capabilities.
     * @param identifier Identifier of the device.
     * @param storeGroup Group which the capabilities is managed.
     * This group is assigned from an application.
     * @param tableNumber Table number.
     * @param capabilityCounter Counter of Capability.
     * @param saveString String which is transformed from capabilities by json.
     * @return If a failure has occurred, this method returns false; otherwise true.
     */
    boolean store(final String identifier,
                  final int storeGroup,
                  final TandemfamilyTableNumber tableNumber,
                  final int capabilityCounter,
                  final String saveString);

    /**
     * Load coded string from storage.
     * @param tableNumber Table number.
     * @return If a failure has occurred, this method returns null; otherwise data is returned.
     */
    String load(final String identifier,
                final int storeGroup,
                final TandemfamilyTableNumber tableNumber);

    /**
     * Acquire counter to store capabilities.
     * This result might be determined based on the data in the storage.
     * @param identifier Identifier of the device.
     * @param storeGroup Group which the capabilities is managed.
     * This group is assigned from an application.
     * @param tableNumber Table number.
     */
    int acquireCounter(final String identifier,
                  final int storeGroup,
                  final TandemfamilyTableNumber tableNumber);

    /**
     * Removes what was stored for this identifier, group and table. Unlike store, this is not
     * keyed by the capability counter. Returns false on failure; the accessor only logs that
     * result.
     */
    boolean delete(final String identifier,
                   final int storeGroup,
                   final TandemfamilyTableNumber tableNumber);
}
