/*
 * Keeps a registry that maps each locally minted DeviceId to the Bluetooth addresses, LE
 * addresses, UPnP UUIDs and BLE hashes seen for one device, so an identifier from any transport
 * resolves to the same id. The constructor reloads the address and UPnP tables from storage. The
 * find methods look up an identifier or mint a random id, and the assign methods move an
 * identifier, with its group, under a given id. Each change calls persist, which snapshots the id
 * into JSON and posts the storage write to the thread abstraction. The private helpers rely on the
 * synchronized public callers holding the lock.
 */
package com.draratro.songpal.foundation.j2objc.device;

import com.draratro.songpal.foundation.j2objc.FoundationStorageForSingleHistory;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdProvider {
    private static final String TAG = DeviceIdProvider.class.getSimpleName();

    private static final String BD_ADDR_KEY = "bd_addr";

    /**
     * Each map goes from a DeviceId to one kind of identifier; LinkedHashMap keeps insertion
     * order, which decides which id a lookup matches first.
     */
    private final Map<DeviceId, Set<BdAddress>> bdAddressesById = new LinkedHashMap<>();
    private final Map<DeviceId, Set<BdAddress>> leBdAddressesById = new LinkedHashMap<>();
    private final Map<DeviceId, Set<UpnpUuid>> upnpUuidsById = new LinkedHashMap<DeviceId, Set<UpnpUuid>>();
    /**
     * The two BLE hash tables are neither loaded in the constructor nor written by persist, so
     * they last only for this instance.
     */
    private final Map<DeviceId, Set<BleHash>> bleHashesById = new LinkedHashMap<>();
    private final Map<DeviceId, Set<BleHash>> leBleHashesById = new LinkedHashMap<>();

    private final FoundationStorageForSingleHistory storage;
    private final ThreadAbstraction thread;

    public DeviceIdProvider(final FoundationStorageForSingleHistory storage, final ThreadAbstraction thread) {
        this.storage = storage;
        this.thread = thread;
        // Each storage entry has a UUID string as its key and a JSON object as its value, holding
        // optional arrays under bd_addr, bd_le_addr and upnp_id.
        for (final Map.Entry<String, String> entry : storage.getAllEntries().entrySet()) {
            try {
                final DeviceId id = DeviceId.of(UUID.fromString(entry.getKey()));
                final JSONObject json = new JSONObject(entry.getValue());
                final JSONArray bdAddrJsonArray = json.optJSONArray(BD_ADDR_KEY);
                if (bdAddrJsonArray != null) {
                    final Set<BdAddress> bdAddresses = new LinkedHashSet<>();
                    for (int i = 0; i < bdAddrJsonArray.length(); i++) {
                        final String bdAddr = bdAddrJsonArray.getString(i);
                        bdAddresses.add(BdAddress.parse(bdAddr));
                    }
                    // Empty arrays add nothing, so loading never maps an id to an empty set.
                    if (bdAddresses.size() != 0) {
                        bdAddressesById.put(id, bdAddresses);
                    }
                }
                final JSONArray bdLeAddrJsonArray = json.optJSONArray("bd_le_addr");
                if (bdLeAddrJsonArray != null) {
                    final Set<BdAddress> bdAddresses = new LinkedHashSet<>();
                    for (int i = 0; i < bdLeAddrJsonArray.length(); i++) {
                        final String bdAddrString = bdLeAddrJsonArray.getString(i);
                        bdAddresses.add(BdAddress.parse(bdAddrString));
                    }
                    if (bdAddresses.size() != 0) {
                        leBdAddressesById.put(id, bdAddresses);
                    }
                }
                final JSONArray upnpIdJsonArray = json.optJSONArray("upnp_id");
                if (upnpIdJsonArray != null) {
                    final Set<UpnpUuid> upnpUuids = new LinkedHashSet<>();
                    for (int i = 0; i < upnpIdJsonArray.length(); i++) {
                        final String upnpUuidString = upnpIdJsonArray.getString(i);
                        upnpUuids.add(UpnpUuid.parse(upnpUuidString));
                    }
                    if (upnpUuids.size() != 0) {
                        upnpUuidsById.put(id, upnpUuids);
                    }
                }
            } catch (IllegalArgumentException | JSONException | NullPointerException e) {
                SpLog.warn(TAG, "Invalid data from storage: " + entry);
            }
        }
    }

    /**
     * Scans every set linearly and returns the first id, in map order, whose set holds an equal
     * key. Otherwise it mints a random id, gives it a one-element set and persists it.
     */
    private <T> DeviceId findOrCreate(T key, Map<DeviceId, Set<T>> searchMap) {
        for (final Map.Entry<DeviceId, Set<T>> searched : searchMap.entrySet()) {
            for (final T id : searched.getValue()) {
                if (id != null && id.equals(key)) {
                    return searched.getKey();
                }
            }
        }
        // A minted id appears in no other table, so for the BLE hash maps persist finds no keys
        // and posts a removal instead of a write.
        final DeviceId newId = DeviceId.of(UUID.randomUUID());
        final Set<T> target = new LinkedHashSet<>();
        target.add(key);
        searchMap.put(newId, target);
        persist(newId);
        return newId;
    }

    /**
     * Moves uuid under deviceId. If another id holds it, that id's whole set of this kind is
     * merged into deviceId's set, and the old entry is dropped from this map only. Returns that
     * previous owner, or null if uuid was new. Example: with {A:[x,y], B:[z]}, assign(B, x) leaves
     * {B:[z,x,y]}, persists B and then A, and returns A.
     */
    private <T> DeviceId assign(DeviceId deviceId, T uuid, Map<DeviceId, java.util.Set<T>> targetMap) {
        DeviceId foundID = null;
        Set<T> tmp = new LinkedHashSet<>();
        for (Map.Entry<DeviceId, Set<T>> found : targetMap.entrySet()) {
            for (T id : found.getValue()) {
                if (id != null && id.equals(uuid)) {
                    foundID = found.getKey();
                    tmp.addAll(found.getValue());
                    // This break leaves only the inner loop, so scanning goes on; a later id
                    // holding the same value would overwrite foundID and add its own set too.
                    break;
                }
            }
        }
        if (foundID == null) {
            tmp.add(uuid);
        } else {
            // When foundID equals deviceId, its set is removed here and rebuilt below from tmp,
            // which already holds all of it.
            targetMap.remove(foundID);
        }
        Set<T> candidate = targetMap.get(deviceId);
        if (candidate == null) {
            candidate = new LinkedHashSet<>();
            targetMap.put(deviceId, candidate);
        }
        candidate.addAll(tmp);
        persist(deviceId);
        // The old owner is rewritten too, so its storage entry loses this kind, or is removed if
        // nothing else remains.
        if (foundID != null) {
            persist(foundID);
        }
        return foundID;
    }

    /**
     * Builds the JSON now, under the caller's lock, so the posted task writes a snapshot that
     * later map changes cannot alter. The key names must match those read in the constructor.
     */
    private void persist(final DeviceId id) {
        final JSONObject json = new JSONObject();
        if (upnpUuidsById.containsKey(id)) {
            final Set<UpnpUuid> uuids = upnpUuidsById.get(id);
            if (uuids != null) {
                try {
                    final JSONArray array = new JSONArray();
                    for (UpnpUuid upnpUuid : uuids) {
                        array.put(upnpUuid.getRaw());
                    }
                    json.put("upnp_id", array);
                } catch (JSONException e) {
                    SpLog.warn(TAG, "Failed to add upnpid in JSON");
                }
            }
        }
        if (bdAddressesById.containsKey(id)) {
            final Set<BdAddress> bdAddresses = bdAddressesById.get(id);
            if (bdAddresses != null) {
                try {
                    final JSONArray array = new JSONArray();
                    for (BdAddress bdAddr : bdAddresses) {
                        array.put(bdAddr.getAddress());
                    }
                    json.put(BD_ADDR_KEY, array);
                } catch (JSONException e) {
                    SpLog.warn(TAG, "Failed to add bdaddr in JSON");
                }
            }
        }
        if (leBdAddressesById.containsKey(id)) {
            final Set<BdAddress> bdAddresses = leBdAddressesById.get(id);
            if (bdAddresses != null) {
                try {
                    final JSONArray array = new JSONArray();
                    for (BdAddress bdLe : bdAddresses) {
                        array.put(bdLe.getAddress());
                    }
                    json.put("bd_le_addr", array);
                } catch (JSONException e) {
                    SpLog.warn(TAG, "Failed to add bdLeAddr in JSON");
                }
            }
        }
        // An id with no stored tables left has its entry removed rather than written as an empty
        // object.
        thread.post(new Runnable() {
            @Override
            public void run() {
                if (!json.keys().hasNext()) {
                    storage.removeEntry(id.toString());
                } else {
                    storage.putEntry(id.toString(), json.toString());
                }
            }
        });
    }

    /**
     * Drops the id from all five tables and posts the removal of its storage entry.
     */
    public synchronized void remove(final DeviceId id) {
        upnpUuidsById.remove(id);
        bdAddressesById.remove(id);
        leBdAddressesById.remove(id);
        bleHashesById.remove(id);
        leBleHashesById.remove(id);
        thread.post(new Runnable() {
            @Override
            public void run() {
                storage.removeEntry(id.toString());
            }
        });
    }

    /**
     * Returns the table's own set, or null, not a copy; changing it alters this provider without
     * persisting.
     */
    public synchronized Set<BdAddress> getBdAddresses(DeviceId deviceId) {
        return bdAddressesById.get(deviceId);
    }

    public synchronized Set<BdAddress> getLeBdAddresses(DeviceId deviceId) {
        return leBdAddressesById.get(deviceId);
    }

    /**
     * Unions both kinds of BLE hash into a new set, and returns null rather than an empty set when
     * the id has none.
     */
    public synchronized Set<BleHash> getBleHashes(final DeviceId deviceId) {
        final Set<BleHash> set = new HashSet<>();
        final Set<BleHash> bleHashes = bleHashesById.get(deviceId);
        final Set<BleHash> leBleHashes = leBleHashesById.get(deviceId);
        if (bleHashes != null) {
            set.addAll(bleHashes);
        }
        if (leBleHashes != null) {
            set.addAll(leBleHashes);
        }
        if (set.isEmpty()) {
            return null;
        }
        return set;
    }

    /**
     * Synchronized because findOrCreate may add an entry and persist it.
     */
    public synchronized DeviceId findByUpnpUuid(UpnpUuid upnpUuid) {
        return findOrCreate(upnpUuid, upnpUuidsById);
    }

    public synchronized DeviceId findByBleHash(BleHash bleHash) {
        return findOrCreate(bleHash, bleHashesById);
    }

    public synchronized DeviceId findByLeBleHash(BleHash bleHash) {
        return findOrCreate(bleHash, leBleHashesById);
    }

    public synchronized DeviceId findByBdAddress(BdAddress bdAddress) {
        return findOrCreate(bdAddress, bdAddressesById);
    }

    public synchronized DeviceId findByLeBdAddress(BdAddress bdAddress) {
        return findOrCreate(bdAddress, leBdAddressesById);
    }

    public synchronized Set<UpnpUuid> getUpnpUuids(final DeviceId deviceId) {
        return upnpUuidsById.get(deviceId);
    }

    public synchronized DeviceId assignBdAddress(final DeviceId deviceId, BdAddress bdAddress) {
        return assign(deviceId, bdAddress, bdAddressesById);
    }

    public synchronized DeviceId assignLeBdAddress(final DeviceId deviceId, BdAddress bdAddress) {
        return assign(deviceId, bdAddress, leBdAddressesById);
    }

    public synchronized DeviceId assignBleHash(final DeviceId deviceId, BleHash bleHash) {
        return assign(deviceId, bleHash, bleHashesById);
    }

    public synchronized DeviceId assignLeBleHash(final DeviceId deviceId, BleHash bleHash) {
        return assign(deviceId, bleHash, leBleHashesById);
    }

    public synchronized DeviceId assignUpnpUuid(final DeviceId deviceId, UpnpUuid upnpUUID) {
        return assign(deviceId, upnpUUID, upnpUuidsById);
    }
}
