/*
 * Maps each DeviceId to the sets of Bluetooth addresses, UPnP UUIDs and BLE hashes seen for it, so
 * a lookup by any of these identifiers returns the same id. At construction the UPnP and Bluetooth
 * sets are loaded from stored JSON. Lookups either find the id that owns an identifier or create a
 * random one. A merge moves the whole set that held an identifier under a target id. Each change
 * is turned into JSON while the instance lock is held and is then written or removed on a
 * low-priority thread; the public methods are synchronized, but the constructor is not.
 */
package com.draratro.songpal.foundation.device;

import com.draratro.songpal.foundation.FoundationStorage;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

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
    /**
     * The linked maps and sets keep insertion order, which decides the scan order in lookups and
     * the order written to storage.
     */
    private final Map<DeviceId, Set<BdAddress>> bdAddressesById = new LinkedHashMap<>();
    private final Map<DeviceId, Set<UpnpUuid>> upnpUuidsById = new LinkedHashMap<>();
    private final Map<DeviceId, Set<BleHash>> bleHashesById = new LinkedHashMap<>();
    private final FoundationStorage storage;

    /**
     * Rebuilds the UPnP and Bluetooth maps from JSON rows keyed by the id's UUID string; a row
     * whose key, JSON or any element fails to parse is logged and skipped as a whole, and an empty
     * array adds no entry.
     */
    public DeviceIdProvider(FoundationStorage storage) {
        this.storage = storage;

        for (Map.Entry entry : this.storage.getDeviceIdEntries().entrySet()) {
            try {
                DeviceId id = new DeviceId(UUID.fromString((String) entry.getKey()));
                JSONObject obj = new JSONObject((String) entry.getValue());

                // ignore missing/empty array
                JSONArray bdAddrs = obj.optJSONArray("bd_addr");
                if (bdAddrs != null) {
                    Set<BdAddress> addresses = new LinkedHashSet<>();
                    for (int i = 0; i < bdAddrs.length(); i++) {
                        addresses.add(BdAddress.fromString(bdAddrs.getString(i)));
                    }
                    if (addresses.size() != 0) {
                        bdAddressesById.put(id, addresses);
                    }
                }

                JSONArray upnpIds = obj.optJSONArray("upnp_id");
                if (upnpIds != null) {
                    Set<UpnpUuid> uuids = new LinkedHashSet<>();
                    for (int i = 0; i < upnpIds.length(); i++) {
                        uuids.add(UpnpUuid.fromString(upnpIds.getString(i)));
                    }
                    if (uuids.size() != 0) {
                        upnpUuidsById.put(id, uuids);
                    }
                }
            } catch (IllegalArgumentException | JSONException | NullPointerException e) {
                SpLog.error(TAG, "Invalid data from storage: " + entry);
            }
        }
    }

    /**
     * Returns the map's own set, not a copy, or null when the id has no UPnP UUIDs.
     */
    public synchronized Set<UpnpUuid> getUpnpUuids(DeviceId deviceId) {
        return upnpUuidsById.get(deviceId);
    }

    public synchronized Set<BdAddress> getBdAddresses(DeviceId deviceId) {
        return bdAddressesById.get(deviceId);
    }

    /**
     * @param deviceId Target device ID.
     * @param uuid     UPnP device UUID to add into the target device.
     * @return Device ID which held the given UPnP device UUID before the merge; null if there was none.
     */
    public synchronized DeviceId mergeUpnpUuid(DeviceId deviceId, UpnpUuid uuid) {
        return mergeId(deviceId, uuid, upnpUuidsById);
    }

    public synchronized DeviceId mergeBdAddress(DeviceId deviceId, BdAddress address) {
        return mergeId(deviceId, address, bdAddressesById);
    }

    public synchronized DeviceId mergeBleHash(DeviceId deviceId, BleHash hash) {
        return mergeId(deviceId, hash, bleHashesById);
    }

    /**
     * Moves the identifier, with every sibling in the set that held it, into deviceId's set and
     * drops the old owner's entry; e.g. if X holds {a,b} and a is merged into Y, then Y gains a
     * and b, and X, now holding nothing, has its stored row removed. Scanning continues after a
     * match, so the last owner in map order is the one taken.
     */
    private <T> DeviceId mergeId(DeviceId deviceId, T id, Map<DeviceId, Set<T>> container) {
        Set<T> source = new LinkedHashSet<>();
        DeviceId matchedDeviceId = null;

        for (Map.Entry<DeviceId, Set<T>> entry : container.entrySet()) {
            for (T uid : entry.getValue()) {
                if (uid.equals(id)) {
                    matchedDeviceId = entry.getKey();
                    source.addAll(entry.getValue());
                    break;
                }
            }
        }

        // An identifier not yet seen anywhere is simply added to the target.
        if (matchedDeviceId == null) {
            source.add(id);
        } else {
            // If the owner is deviceId itself, its entry is removed here and rebuilt below with
            // the same members.
            container.remove(matchedDeviceId);
        }

        Set<T> target = container.get(deviceId);
        if (target == null) {
            target = new LinkedHashSet<>();
            container.put(deviceId, target);
        }
        target.addAll(source);

        // Both ids are written: the target with its new set and the former owner with what
        // remains; persist ignores null.
        persist(deviceId);
        persist(matchedDeviceId);
        return matchedDeviceId;
    }

    /**
     * Returns the id whose set contains the identifier; otherwise registers the identifier under a
     * fresh random id and persists that id.
     */
    private <T> DeviceId findOrCreateId(T id, Map<DeviceId, Set<T>> container) {
        for (Map.Entry<DeviceId, Set<T>> entry : container.entrySet()) {
            for (T uid : entry.getValue()) {
                if (uid.equals(id)) {
                    return entry.getKey();
                }
            }
        }
        DeviceId deviceId = new DeviceId(UUID.randomUUID());
        Set<T> newSet = new LinkedHashSet<>();
        newSet.add(id);
        container.put(deviceId, newSet);

        persist(deviceId);
        return deviceId;
    }

    public synchronized DeviceId getIdByBdAddress(BdAddress address) {
        return findOrCreateId(address, bdAddressesById);
    }

    public synchronized DeviceId getIdByBleHash(BleHash hash) {
        return findOrCreateId(hash, bleHashesById);
    }

    public synchronized DeviceId getIdByUpnpUuid(UpnpUuid uuid) {
        return findOrCreateId(uuid, upnpUuidsById);
    }

    /**
     * Turns the sets into JSON now, while the caller holds the lock, so the background task never
     * reads the maps; an id with no UPnP or Bluetooth entries gives an empty object, and that
     * deletes its stored row.
     */
    private void persist(final DeviceId deviceId) {
        if (deviceId == null) {
            return;
        }
        final JSONObject object = new JSONObject();
        if (upnpUuidsById.containsKey(deviceId)) {
            try {
                JSONArray upnpIdArray = new JSONArray();
                for (UpnpUuid id : upnpUuidsById.get(deviceId)) {
                    upnpIdArray.put(id.getRawValue());
                }
                object.put("upnp_id", upnpIdArray);
            } catch (JSONException e) {
                SpLog.error(TAG, "Failed to add upnpid in JSON");
            }
        }
        if (bdAddressesById.containsKey(deviceId)) {
            try {
                JSONArray bdAddrArray = new JSONArray();
                for (BdAddress id : bdAddressesById.get(deviceId)) {
                    bdAddrArray.put(id.getAddress());
                }
                object.put("bd_addr", bdAddrArray);
            } catch (JSONException e) {
                SpLog.error(TAG, "Failed to add bdaddr in JSON");
            }
        }

        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                if (!object.keys().hasNext()) {
                    storage.removeDeviceIdEntry(deviceId.toString());
                } else {
                    storage.putDeviceIdEntry(deviceId.toString(), object.toString());
                }
            }
        });
    }
}
