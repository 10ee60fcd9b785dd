/*
 * Keeps a history of multi-room groups (MrGroup) in two mirrored places: an in-memory concurrent
 * set, and a key-to-JSON-string map held by FoundationStorageForGroupHistory. The constructor
 * fills the set by parsing every stored string. addGroup and updateGroup run on a low-priority
 * background thread; they stamp the group, serialize it with toJsonString and then write both
 * stores. removeGroup drops the group from the set at once and deletes the storage entry in the
 * background. Stored entries are found again only by comparing group names, so the name acts as
 * the lookup key. The history is capped at MAX_HISTORY_GROUP entries, and adding past that evicts
 * the entry with the earliest time stamp.
 */
package com.draratro.songpal.foundation;

import androidx.annotation.Nullable;

import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jetty.util.ConcurrentHashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionManagerGroup {
    private static final String TAG = RecognitionManagerGroup.class.getSimpleName();
    /**
     * isHistoryFull compares this cap with the size of the stored map, not the in-memory set.
     */
    private static final int MAX_HISTORY_GROUP = 10;
    /**
     * JSON keys of one stored entry: a top-level name, a time stamp, a master object and an array
     * of slave objects, where each device object holds device_id and optionally upnp_id,
     * nw_device_name and model_name.
     */
    private static final String MR_GROUP_NAME = "mr_group_name";
    private static final String GROUP_MASTER_INFO = "group_master_info";
    private static final String GROUP_SLAVE_INFO = "group_slave_info";
    private static final String DEVICE_ID = "device_id";
    private static final String NETWORK_DEVICE_NAME = "nw_device_name";
    private static final String UPNP_ID = "upnp_id";
    private static final String MODEL_NAME = "model_name";
    private static final String MR_GROUP_TIME_STAMP = "mr_group_time_stamp";

    private final FoundationStorageForGroupHistory storage;
    /**
     * Concurrent because the background tasks of addGroup, updateGroup and the constructor's
     * callers may modify it while others iterate the live set returned by getGroups.
     */
    private final Set<MrGroup> groups;

    public RecognitionManagerGroup(FoundationStorageForGroupHistory storage) {
        this.storage = storage;
        this.groups = new ConcurrentHashSet<>();

        // Entries that cannot be parsed are removed from the storage
        for (Map.Entry<String, String> group : storage.getGroups().entrySet()) {
            try {
                this.groups.add(parseMrGroup(group.getValue()));
            } catch (IllegalArgumentException | JSONException | IdSyntaxException e) {
                SpLog.info(TAG, "ignore broken data", e);
                // Only keyed entries can be deleted; a broken entry with a null key stays in
                // storage and is skipped again on the next load.
                if (group.getKey() != null) {
                    this.storage.removeHistoricalGroup(group.getKey());
                }
            }
        }
    }

    /**
     * Builds the stored form of a group from its fields plus per-device capabilities. capabilities
     * must hold an entry for the master and for every slave id; a missing entry makes get return
     * null and the following method call throws NullPointerException. Null capability fields are
     * simply left out of the JSON.
     */
    public static String toJsonString(MrGroup mrGroup, HashMap<DeviceId, Capability> capabilities)
            throws JSONException {
        JSONObject recognizingGroupJson = new JSONObject();
        JSONObject masterJson = new JSONObject();
        JSONArray slaveJson = new JSONArray();
        masterJson.put(DEVICE_ID, mrGroup.masterId);
        recognizingGroupJson.put(MR_GROUP_NAME, mrGroup.groupName);
        // The description is stored under the time-stamp key; addGroup and updateGroup fill it
        // with the current time before serializing when it is null.
        recognizingGroupJson.put(MR_GROUP_TIME_STAMP, mrGroup.description);
        if (capabilities.get(mrGroup.masterId).getFirstUpnpUuid() != null) {
            masterJson.put(UPNP_ID, capabilities.get(mrGroup.masterId).getFirstUpnpUuid());
        }
        // The model name goes under nw_device_name and the vendor name under model_name;
        // parseDeviceCapabilities reads them back with the same pairing, so the round trip
        // restores each field to its own setter.
        if (capabilities.get(mrGroup.masterId).getModelName() != null) {
            masterJson.put(NETWORK_DEVICE_NAME, capabilities.get(mrGroup.masterId).getModelName());
        }
        if (capabilities.get(mrGroup.masterId).getVendorName() != null) {
            masterJson.put(MODEL_NAME, capabilities.get(mrGroup.masterId).getVendorName());
        }
        // With no slaves an empty array is still written below, which parseMrGroup needs because
        // it reads the slave array with getJSONArray.
        if (mrGroup.slaveIds.size() > 0) {
            for (DeviceId slaveId : mrGroup.slaveIds) {
                JSONObject slaveDevice = new JSONObject();
                slaveDevice.put(DEVICE_ID, slaveId);
                if (capabilities.get(slaveId).getFirstUpnpUuid() != null) {
                    slaveDevice.put(UPNP_ID, capabilities.get(slaveId).getFirstUpnpUuid());
                }
                if (capabilities.get(slaveId).getModelName() != null) {
                    slaveDevice.put(NETWORK_DEVICE_NAME,
                            capabilities.get(slaveId).getModelName());
                }
                if (capabilities.get(slaveId).getVendorName() != null) {
                    slaveDevice.put(MODEL_NAME, capabilities.get(slaveId).getVendorName());
                }
                slaveJson.put(slaveDevice);
            }
        }
        recognizingGroupJson.put(GROUP_MASTER_INFO, masterJson);
        recognizingGroupJson.put(GROUP_SLAVE_INFO, slaveJson);
        return recognizingGroupJson.toString();
    }

    /**
     * Parses every stored value in turn and returns the first entry whose mr_group_name equals the
     * group's name, or null if none does. A stored value without a name throws JSONException and
     * ends the scan.
     */
    private Map.Entry<String, String> findEntryForGroup(MrGroup mrGroup) throws JSONException {
        for (Map.Entry<String, String> group : storage.getGroups().entrySet()) {
            if (matchesGroupName(group.getValue(), mrGroup)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Orders the in-memory set by description ascending, then looks up the stored entry of the
     * first group by name. Because the time stamp is written year first down to seconds, the
     * smallest string is the earliest time.
     */
    private Map.Entry<String, String> findOldestEntry() throws JSONException {
        List<MrGroup> orderedGroups = new ArrayList<>(this.groups);
        // The time stamp format sorts chronologically as a string
        Collections.sort(orderedGroups, new Comparator<MrGroup>() {
            @Override
            public int compare(MrGroup group1, MrGroup group2) {
                return group1.description.compareTo(group2.description);
            }
        });
        Map.Entry<String, String> oldest = findEntryForGroup(orderedGroups.get(0));
        return oldest;
    }

    /**
     * Rebuilds one Capability per device id from a stored entry, setting only vendor and model
     * name; the UPnP id is not restored. getString throws when a name key is absent, which happens
     * when toJsonString skipped a null field, and the caller then returns null.
     */
    private Map<DeviceId, Capability> parseDeviceCapabilities(String jsonString)
            throws JSONException {
        JSONObject grupData = new JSONObject(jsonString);
        Map<DeviceId, Capability> capabilities = new HashMap<>();
        Capability masterCapability;
        JSONObject master = grupData.getJSONObject(GROUP_MASTER_INFO);
        masterCapability = new Capability();
        masterCapability.setVendorName(master.getString(MODEL_NAME));
        masterCapability.setModelName(master.getString(NETWORK_DEVICE_NAME));
        capabilities.put(DeviceId.of(UUID.fromString(master.getString(DEVICE_ID))),
                masterCapability);
        JSONArray slaves = grupData.getJSONArray(GROUP_SLAVE_INFO);
        for (int i = 0; i < slaves.length(); i++) {
            JSONObject slave = slaves.getJSONObject(i);
            // isNull is true for both a missing key and an explicit JSON null, so either kind of
            // slave is skipped.
            if (slave.isNull(DEVICE_ID)) {
                continue;
            }
            Capability slaveCapability = new Capability();
            slaveCapability.setVendorName(slave.getString(MODEL_NAME));
            slaveCapability.setModelName(slave.getString(NETWORK_DEVICE_NAME));
            capabilities.put(DeviceId.of(UUID.fromString(slave.getString(DEVICE_ID))),
                    slaveCapability);
        }
        return capabilities;
    }

    private boolean matchesGroupName(String jsonString, MrGroup mrGroup) throws JSONException {
        JSONObject grupData = new JSONObject(jsonString);
        String groupName = grupData.getString(MR_GROUP_NAME);
        return mrGroup.groupName.equals(groupName);
    }

    /**
     * Group name, time stamp, the master object with its device_id and the slave array are
     * required; a missing one throws JSONException. A malformed UUID throws
     * IllegalArgumentException, which the constructor treats as broken data. The stored JSON
     * carries no group id, so each call generates a random one, and two parses of the same string
     * give groups with different ids.
     */
    private static MrGroup parseMrGroup(String jsonString) throws IdSyntaxException, JSONException {
        JSONObject grupData = new JSONObject(jsonString);
        String groupName = grupData.getString(MR_GROUP_NAME);
        String description = grupData.getString(MR_GROUP_TIME_STAMP);

        JSONObject master = grupData.getJSONObject(GROUP_MASTER_INFO);
        DeviceId masterDeviceId = DeviceId.of(
                UUID.fromString(master.getString(DEVICE_ID)));
        // Passing null as the default hands null to UpnpUuid when the master has no upnp_id.
        UpnpUuid masterUpnpUuid = new UpnpUuid(master.optString(UPNP_ID, null));

        JSONArray slaves = grupData.getJSONArray(GROUP_SLAVE_INFO);
        Set<DeviceId> slaveDeviceIds = new HashSet<>();
        Set<UpnpUuid> slaveUpnpUuids = new HashSet<>();
        for (int i = 0; i < slaves.length(); i++) {
            JSONObject slave = slaves.getJSONObject(i);
            if (slave.isNull(DEVICE_ID)) {
                continue;
            }
            slaveDeviceIds.add(DeviceId.of(UUID.fromString(slave.optString(DEVICE_ID))));
            // Unlike the master, the slave UPnP id is read with optString and no explicit default.
            slaveUpnpUuids.add(new UpnpUuid(slave.optString(UPNP_ID)));
        }
        UUID id = UUID.randomUUID();
        return new MrGroup(id, masterDeviceId, slaveDeviceIds, groupName, slaveUpnpUuids,
                masterUpnpUuid, description);
    }

    private boolean isHistoryFull() {
        return storage.getGroups().size() >= MAX_HISTORY_GROUP;
    }

    /**
     * The set removal and the storage lookup both happen on the caller's thread; only the storage
     * deletion is deferred. If the lookup throws, the error is logged and storage is left
     * unchanged.
     */
    public void removeGroup(MrGroup mrGroup) {
        this.groups.remove(mrGroup);
        Map.Entry<String, String> entry = null;
        try {
            entry = findEntryForGroup(mrGroup);
        } catch (JSONException e) {
            SpLog.debug(TAG, "Exception while trying to remove historical MR group", e);
        }
        if (entry != null) {
            final String key = entry.getKey();
            if (key != null) {
                ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
                    @Override
                    public void run() {
                        storage.removeHistoricalGroup(key);
                    }
                });
            }
        }
    }

    /**
     * Returns null when no stored entry has the group's name, when the entry fails to parse, or
     * when the device id is not in it. Only vendor and model name are filled in the returned
     * Capability.
     */
    public @Nullable Capability getCapability(MrGroup mrGroup, DeviceId recognizingDeviceId) {
        try {
            Map.Entry<String, String> entry = findEntryForGroup(mrGroup);
            if (entry != null) {
                return parseDeviceCapabilities(entry.getValue()).get(recognizingDeviceId);
            }
        } catch (IllegalArgumentException | JSONException e) {
            SpLog.info(TAG, "Failed to get recognized group data JSON", e);
        }
        return null;
    }

    /**
     * Returns the live set itself, so later background additions and removals show through to the
     * caller.
     */
    public Set<MrGroup> getGroups() {
        return this.groups;
    }

    /**
     * Returns before any work is done; the group appears in the set and in storage only after the
     * background task runs. The passed group is mutated: a null ownUpnpUuid is taken from the
     * master's capability and a null description becomes the current local time. For example, with
     * ten stored entries the one with the smallest time stamp is removed from storage and from the
     * set before the new entry is written.
     */
    public void addGroup(final MrGroup mrGroup, final HashMap<DeviceId, Capability> capabilities) {
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                try {
                    if (mrGroup.ownUpnpUuid == null) {
                        mrGroup.ownUpnpUuid =
                                capabilities.get(mrGroup.masterId).getFirstUpnpUuid();
                    }
                    if (mrGroup.description == null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        mrGroup.description = dateFormat.format(new Date());
                    }
                    // Drop the oldest group when the history is full
                    if (isHistoryFull()) {
                        Map.Entry<String, String> entryToRemove = findOldestEntry();
                        if (entryToRemove != null) {
                            if (entryToRemove.getKey() != null) {
                                storage.removeHistoricalGroup(entryToRemove.getKey());
                            }
                            // The evicted entry is re-parsed into a new MrGroup with a fresh
                            // random id, and this removal relies on MrGroup equality to match the
                            // element already in the set.
                            groups.remove(parseMrGroup(entryToRemove.getValue()));
                        }
                    }
                    // Storage is written before the set, so if toJsonString throws, the group is
                    // not added to the set, but any eviction above has already happened.
                    storage.addGroup(toJsonString(mrGroup, capabilities));
                    groups.add(mrGroup);
                } catch (IllegalArgumentException | JSONException | IdSyntaxException e) {
                    SpLog.info(TAG, "Failed to create recognized group data JSON", e);
                }
            }
        });
    }

    /**
     * Stamps the group like addGroup, then replaces the stored entry with the same name under its
     * existing key and swaps the set element. If no stored entry has that name, neither store
     * changes and the group is not inserted.
     */
    public void updateGroup(final MrGroup mrGroup, final HashMap<DeviceId, Capability> capabilities) {
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                try {
                    if (mrGroup.ownUpnpUuid == null) {
                        mrGroup.ownUpnpUuid =
                                capabilities.get(mrGroup.masterId).getFirstUpnpUuid();
                    }
                    if (mrGroup.description == null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        mrGroup.description = dateFormat.format(new Date());
                    }
                    Map.Entry<String, String> entry = findEntryForGroup(mrGroup);
                    if (entry != null) {
                        storage.updateGroup(entry.getKey(), toJsonString(mrGroup, capabilities));
                        // As in addGroup, the old element is removed through a freshly parsed
                        // MrGroup, so the match depends on MrGroup equality.
                        groups.remove(parseMrGroup(entry.getValue()));
                        groups.add(mrGroup);
                    }
                } catch (IllegalArgumentException | JSONException | IdSyntaxException e) {
                    SpLog.info(TAG, "Failed to update recognized group data JSON", e);
                }
            }
        });
    }
}
