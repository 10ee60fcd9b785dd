/*
 * Buffers capability payloads in memory by store group, table number and device identifier, then
 * persists them through a CapabilityStorage as JSON arrays of Base64 strings. put filters and
 * encodes each payload and appends it to its identifier's entry. saveIntoStorage serializes every
 * entry and stores it with its counter, and loadFromStorage reverses this to return raw byte
 * arrays. Store groups are fixed at construction, and put and saveIntoStorage share the instance
 * lock. Saving and deleting never clear the in-memory entries.
 */
package com.draratro.songpal.tandemfamily.capabilitystore;

import android.util.Base64;
import android.util.SparseArray;

import com.draratro.songpal.tandemfamily.TandemfamilyTableNumber;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Assist to store / load capabilities information to the storage.
 */
public class CapabilityStorageAccessor {

    /**
     * Payloads collected for one identifier within one group and table. The entry is tied to the
     * counter given on its first put.
     */
    private static class Capability {
        /**
         * Arrival order is kept, so the stored JSON array lists payloads in the order put received
         * them. Duplicates are not removed.
         */
        private final List<EncodedCapabilityContainer> encodedContainers = new ArrayList<>();

        private final String identifier;

        private final int capabilityCounter;

        Capability(final String identifier,
                   final int capabilityCounter) {
            this.identifier = identifier;
            this.capabilityCounter = capabilityCounter;
        }

        private int getCapabilityCounter() {
            return capabilityCounter;
        }

        private List<EncodedCapabilityContainer> getContainers() {
            return encodedContainers;
        }

        private String getIdentifier() {
            return identifier;
        }

        private void addContainer(final EncodedCapabilityContainer container) {
            encodedContainers.add(container);
        }
    }

    private static final String logTag = CapabilityStorageAccessor.class.getSimpleName();

    private final CapabilityStorage storage;

    private final CapabilityJsonizerPlane jsonizer = new CapabilityJsonizerPlane();

    /**
     * The constructor creates an inner map for each registered group, so lookups return non-null
     * only for those groups.
     */
    private final SparseArray<Map<TandemfamilyTableNumber, List<Capability>>> capabilitiesByGroup =
            new SparseArray<>();

    /**
     * One filter per table number; a later filter for the same table replaces an earlier one.
     * Tables without a filter accept every payload.
     */
    private final Map<TandemfamilyTableNumber, CapabilityFilter> filters = new HashMap<>();

    private final List<Integer> storeGroups;

    public CapabilityStorageAccessor(final CapabilityStorage storage,
                                     final List<CapabilityFilter> filters,
                                     final List<Integer> storeGroups) {
        this.storage = storage;
        for (final CapabilityFilter f : filters) {
            this.filters.put(f.getTableNumber(), f);
        }
        // Copied so later changes to the caller's list do not affect which groups are accepted. A
        // duplicate group makes saveIntoStorage store that group's entries twice.
        this.storeGroups = new ArrayList<>(storeGroups);
        for (final int group : this.storeGroups) {
            this.capabilitiesByGroup.put(group, new HashMap<TandemfamilyTableNumber, List<Capability>>());
        }
    }

    private static byte[] decodeBase64(final String encoded) {
        // NO_WRAP keeps each encoded payload on a single line inside the JSON.
        return Base64.decode(encoded, Base64.NO_WRAP);
    }

    private static String encodeBase64(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static Capability findCapability(final String identifier,
                                                    final List<Capability> capabilities) {
        for (final Capability capability : capabilities) {
            if (capability.getIdentifier().equals(identifier)) {
                return capability;
            }
        }
        return null;
    }

    /**
     * Precondition: storeGroup must be registered, otherwise capabilitiesMap is null and this
     * throws. put checks the group before calling.
     */
    private List<Capability> getOrCreateCapabilities(final int storeGroup,
                                                            final TandemfamilyTableNumber tableNumber) {
        final Map<TandemfamilyTableNumber, List<Capability>> capabilitiesMap =
                capabilitiesByGroup.get(storeGroup);
        if (!capabilitiesMap.containsKey(tableNumber)) {
            capabilitiesMap.put(tableNumber, new ArrayList<Capability>());
        }

        return capabilitiesMap.get(tableNumber);
    }

    public int acquireCapabilityCounter(final String identifier,
                                        final int storeGroup,
                                        final TandemfamilyTableNumber tableNumber) {
        SpLog.debug(logTag, "acquireCapabilityCounter(identifier = " + identifier +
                ", storeGroup = " + storeGroup +
                ", tableNumber = " + tableNumber + ")");
        // The storage decides the counter, possibly from what it already holds.
        return storage.acquireCounter(identifier, storeGroup, tableNumber);
    }

    public void deleteFromStorage(final String identifier,
                                  final int storeGroup,
                                  final TandemfamilyTableNumber tableNumber) {
        SpLog.debug(logTag, "deleteFromStorage(identifier = " + identifier +
                ", storeGroup = " + storeGroup +
                ", tableNumber = " + tableNumber + ")");
        // Only persisted data is removed. Matching in-memory entries remain and are written again
        // by the next saveIntoStorage.
        if (storage.delete(identifier, storeGroup, tableNumber)) {
            SpLog.debug(logTag, "* deleteFromStorage : success.");
        } else {
            SpLog.error(logTag, "* deleteFromStorage : fail !");
        }
    }

    public List<byte[]> loadFromStorage(final String identifier,
                                        final int storeGroup,
                                        final TandemfamilyTableNumber tableNumber) {
        SpLog.debug(logTag, "loadFromStorage(identifier = " + identifier +
                ", storeGroup = " + storeGroup +
                ", tableNumber = " + tableNumber + ")");

        // Returns an immutable empty list when nothing is stored or the JSON cannot be parsed, and
        // a new mutable list otherwise. The stored type field is not used here.
        final List<byte[]> encodedCommands = new ArrayList<>();

        final String jsonString = storage.load(identifier, storeGroup, tableNumber);

        if (jsonString == null) {
            SpLog.debug(logTag, "There is no stored data : identifier = " + identifier +
                                ", storeGroup = " + storeGroup +
                                ", tableNumber = " + tableNumber);
            return Collections.emptyList();
        }

        final List<EncodedCapabilityContainer> containers = jsonizer.fromJson(jsonString);
        if (containers == null) {
            SpLog.warn(logTag, "Failed fromJson !");
            return Collections.emptyList();
        }

        for (final EncodedCapabilityContainer container : containers) {
            encodedCommands.add(decodeBase64(container.capabilities));
        }

        return encodedCommands;
    }

    public synchronized void put(final String identifier,
                    final int storeGroup,
                    final int capabilityCounter,
                    final TandemfamilyTableNumber tableNumber,
                    final byte[] capabilityBytes) {

        final byte[] commandType;
        final int commandCode;

        // SSH payloads log their first four bytes as the command type and take the code from a
        // 16-bit read at offset 0. Other tables use the first byte, masked to unsigned, so 0x8A
        // gives 138 rather than -118. Those tables need at least one byte, since an empty array
        // throws at capabilityBytes[0].
        if (tableNumber.equals(TandemfamilyTableNumber.SSH)) {
            commandType = Arrays.copyOfRange(capabilityBytes, 0, 4);
            commandCode = ByteDump.readInt16(capabilityBytes, 0);

        } else {
            commandType = Arrays.copyOfRange(capabilityBytes, 0, 1);
            commandCode = capabilityBytes[0] & 0xff;
        }

        SpLog.debug(logTag, "put : identifier = " + identifier +
                ", storeGroup = " + storeGroup +
                ", tableNumber = " + tableNumber +
                ", command type = " + ByteDump.dump(commandType, '-') +
                ", capabilityCounter = " + capabilityCounter);

        // Parsing happens before this check, so a too-short payload fails even for an unregistered
        // group.
        if (!storeGroups.contains(storeGroup)) {
            SpLog.warn(logTag, "* invalid storeGroup = " + storeGroup + " ...Ignore : " +
                                "registerd store groups are " + storeGroups);
            return;
        }

        final CapabilityFilter filter = filters.get(tableNumber);
        if (filter != null) {
            if (!filter.accept(capabilityBytes)) {
                return;
            }
        }

        // The command code is stored alongside the encoded payload in the container.
        final String encodedCommand = encodeBase64(capabilityBytes);

        final List<Capability> capabilities = getOrCreateCapabilities(storeGroup, tableNumber);

        // The first put for an identifier fixes its counter. Later puts with the same counter
        // append, and any other counter is dropped with a warning. No entry is ever removed, so a
        // new counter for that identifier is never accepted by this instance.
        final Capability capability = findCapability(identifier, capabilities);
        if (capability != null) {
            if (capability.getCapabilityCounter() == capabilityCounter) {
                final EncodedCapabilityContainer container =
                        new EncodedCapabilityContainer(commandCode, encodedCommand);
                capability.addContainer(container);
            } else {
                SpLog.warn(logTag, "Unexpected capability counter !!");
            }
        } else {
            final Capability newCapability = new Capability(identifier, capabilityCounter);
            final EncodedCapabilityContainer container =
                    new EncodedCapabilityContainer(commandCode, encodedCommand);
            newCapability.addContainer(container);

            capabilities.add(newCapability);
        }
    }

    /**
     * Makes one store call per identifier, table and group, each carrying the whole payload list.
     * A failed toJson skips that entry, and a failed store is only logged. Nothing is removed, so
     * repeated calls write the same data again.
     */
    public synchronized void saveIntoStorage() {
        SpLog.debug(logTag, "saveIntoStorage()");

        for (final int storeGroup : storeGroups) {
            SpLog.debug(logTag, "* storeGroup = " + storeGroup);

            final Map<TandemfamilyTableNumber, List<Capability>> capabilitiesByTableNumber
                    = capabilitiesByGroup.get(storeGroup);

            // An empty map means no payload was put for this group yet, so there is nothing to
            // store.
            if (capabilitiesByTableNumber == null || capabilitiesByTableNumber.isEmpty()) {
                continue;
            }

            for (final Map.Entry<TandemfamilyTableNumber, List<Capability>> entry
                    : capabilitiesByTableNumber.entrySet()) {

                for (final Capability capability : entry.getValue()) {

                    final String toSaveStr = jsonizer.toJson(capability.getContainers());
                    if (toSaveStr == null) {
                        SpLog.warn(logTag, "* Failed toJson !!");
                        continue;
                    }

                    SpLog.debug(logTag, "* toSaveStr = " + toSaveStr);

                    if (storage.store(capability.getIdentifier(), storeGroup, entry.getKey(),
                            capability.getCapabilityCounter(), toSaveStr)) {
                        SpLog.debug(logTag, "* SUCCESS : CapabilityStorage storeCapability" +
                                "(identifier = " + capability.getIdentifier() +
                                ", storeGroup = " + storeGroup +
                                ", tableNumber = " + entry.getKey() +
                                ", capabilityCounter = " + capability.getCapabilityCounter() +
                                ", saveString = " + toSaveStr);

                    } else {
                        SpLog.error(logTag, "* FAIL : CapabilityStorage storeCapability" +
                                "(identifier = " + capability.getIdentifier() +
                                ", storeGroup = " + storeGroup +
                                ", tableNumber = " + entry.getKey() +
                                ", capabilityCounter = " + capability.getCapabilityCounter() +
                                ", saveString = " + toSaveStr);
                    }
                }
            }
        }
    }
}
