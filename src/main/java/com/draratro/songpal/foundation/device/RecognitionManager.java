/*
 * Keeps recognized devices' capabilities keyed by DeviceId, plus remembered multiroom groups, both
 * loaded from FoundationStorage at construction and written back as JSON strings. Lookups read the
 * concurrent in-memory collections. Device changes update memory on the calling thread and leave
 * the storage call to a low-priority ThreadProvider task, while adding or updating a group does
 * all its work inside such a task. Stored rows that fail to parse are logged and deleted during
 * loading. Storage holds at most ten groups, with the oldest by time stamp evicted, and stored
 * groups are matched by group name.
 */
package com.draratro.songpal.foundation.device;

import android.text.TextUtils;

import com.draratro.songpal.foundation.Capability;
import com.draratro.songpal.foundation.FoundationStorage;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.modelinfo.ModelColor;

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
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.util.ConcurrentHashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionManager {
    private static final String TAG = RecognitionManager.class.getSimpleName();
    private final FoundationStorage storage;

    /**
     * Concurrent collections, because background tasks add and remove groups while callers read
     * and remove devices from other threads.
     */
    private final Set<MrGroup> recognizedGroups;
    private final Map<DeviceId, Capability> capabilitiesById;

    /**
     * Asked by removeRejectedDevices about each stored capability; returning true removes that
     * device from memory and storage.
     */
    public interface StatusListener {
        boolean shouldRemove(Capability capability);
    }

    private StatusListener statusListener;

    /**
     * Devices load first, then groups; a row with a non-UUID key, a db_version other than "1.0" or
     * a malformed address throws, and the catch deletes that row from storage so it is not read
     * again.
     */
    public RecognitionManager(FoundationStorage storage) {
        this.storage = storage;
        this.capabilitiesById = new ConcurrentHashMap<>();
        for (Map.Entry<String, String> entry : this.storage.getRecognizedDevices().entrySet()) {
            try {
                this.capabilitiesById.put(
                        new DeviceId(UUID.fromString(entry.getKey())),
                        parseCapability(entry.getValue()));
            } catch (IllegalArgumentException | JSONException | IdSyntaxException e) {
                SpLog.warn(TAG, "ignore broken data", e);
                this.storage.removeRecognizedDevice(entry.getKey());
            }
        }
        this.recognizedGroups = new ConcurrentHashSet<>();
        for (Map.Entry<String, String> entry : this.storage.getRecognizedGroups().entrySet()) {
            try {
                this.recognizedGroups.add(parseGroup(entry.getValue()));
            } catch (IllegalArgumentException | JSONException | IdSyntaxException e) {
                SpLog.warn(TAG, "ignore broken data", e);
                this.storage.removeRecognizedGroup(entry.getKey());
            }
        }
    }

    /**
     * Live key view of the concurrent map, so it reflects later puts and removals.
     */
    public Set<DeviceId> getDeviceIds() {
        return capabilitiesById.keySet();
    }

    /**
     * Returns the set itself, which background add and update tasks change after they run.
     */
    public Set<MrGroup> getGroups() {
        return recognizedGroups;
    }

    public boolean isRecognized(DeviceId deviceId) {
        return this.capabilitiesById.containsKey(deviceId);
    }

    public Capability getCapability(DeviceId deviceId) {
        return capabilitiesById.get(deviceId);
    }

    /**
     * Storage is written only when the id is new; replacing an existing capability changes memory
     * only, so callers must call saveCapabilityAsync to persist an update.
     */
    public void putCapability(DeviceId deviceId, Capability capability) {
        if (capabilitiesById.put(deviceId, capability) == null) {
            saveCapabilityAsync(deviceId, capability);
        }
    }

    public String getStoredDeviceData(DeviceId id) {
        return (String) storage.getDeviceDataMap().get(id.toString());
    }

    public List<String> getStoredDeviceKeys() {
        return storage.getDeviceKeys();
    }

    /**
     * The master's UPnP UUID and a time stamp are filled in when missing, and groupToJson reads
     * capabilities for the master and every slave without null checks, so the map must hold all of
     * them or the task fails. The "yyyy-MM-dd HH:mm:ss" stamp sorts as text in time order, which
     * findOldestGroupEntry relies on.
     */
    public void addRecognizedGroup(final MrGroup group, final HashMap<DeviceId, Capability> capabilities) {
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                try {
                    // This changes the caller's MrGroup on the background thread.
                    if (group.masterUpnpUuid == null) {
                        group.masterUpnpUuid = capabilities.get(group.masterId).getFirstUpnpUuid();
                    }
                    if (group.timeStamp == null) {
                        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();
                        group.timeStamp = dtf.format(date);
                    }
                    // When ten groups are already stored, the oldest row is dropped first, so the
                    // count stays at ten after the add.
                    if (isGroupStorageFull()) {
                        Map.Entry<String, String> entry = findOldestGroupEntry();
                        if (entry != null) {
                            storage.removeRecognizedGroup(entry.getKey());
                            // The in-memory copy is found by parsing the evicted row back into an
                            // MrGroup and removing that.
                            recognizedGroups.remove(parseGroup(entry.getValue()));
                        }
                    }
                    // Storage is written first, then memory; a JSONException in groupToJson skips
                    // both, though an eviction already done stays done.
                    storage.addRecognizedGroup(groupToJson(group, capabilities));
                    recognizedGroups.add(group);
                } catch (JSONException | IdSyntaxException e) {
                    SpLog.warn(TAG, "Failed to create recognized group data JSON", e);
                }
            }
        });
    }

    /**
     * Fills in missing fields as addRecognizedGroup does, but only a group whose name already
     * matches a stored row is rewritten; otherwise neither storage nor memory changes.
     */
    public void updateRecognizedGroup(final MrGroup group, final HashMap<DeviceId, Capability> capabilities) {
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                try {
                    if (group.masterUpnpUuid == null) {
                        group.masterUpnpUuid = capabilities.get(group.masterId).getFirstUpnpUuid();
                    }
                    if (group.timeStamp == null) {
                        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();
                        group.timeStamp = dtf.format(date);
                    }

                    Map.Entry<String, String> entry = findStoredGroupEntry(group);
                    if (entry != null) {
                        storage.updateRecognizedGroup(entry.getKey(), groupToJson(group, capabilities));
                        // The previous in-memory entry is removed by parsing the row's JSON, and
                        // the given group is added in its place.
                        recognizedGroups.remove(parseGroup(entry.getValue()));
                        recognizedGroups.add(group);
                    }
                } catch (JSONException | IdSyntaxException e) {
                    SpLog.warn(TAG, "Failed to update recognized group data JSON", e);
                }
            }
        });
    }

    private boolean isGroupStorageFull() {
        // Counted from storage, not from the in-memory set.
        return storage.getRecognizedGroups().size() >= 10;
    }

    /**
     * Sorts a copy of the in-memory groups by time stamp text in ascending order, so index 0 is
     * the oldest, then finds that group's stored row by name.
     */
    private Map.Entry<String, String> findOldestGroupEntry() throws JSONException {
        ArrayList<MrGroup> mrGroups = new ArrayList<>(this.recognizedGroups);
        Collections.sort(mrGroups, new Comparator<MrGroup>() {
            @Override
            public int compare(MrGroup arg0, MrGroup arg1) {
                return compareGroups(arg0, arg1);
            }

            public int compareGroups(MrGroup lhs, MrGroup rhs) {
                return lhs.timeStamp.compareTo(rhs.timeStamp);
            }
        });

        return findStoredGroupEntry(mrGroups.get(0));
    }

    /**
     * Linear scan that returns the first stored row with the same group name, or null when none
     * matches.
     */
    private Map.Entry<String, String> findStoredGroupEntry(MrGroup group) throws JSONException {
        for (Map.Entry<String, String> entry : storage.getRecognizedGroups().entrySet()) {
            if (isSameGroup(entry.getValue(), group)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Only mr_group_name is compared; a row that lacks it throws JSONException to the caller.
     */
    private boolean isSameGroup(String jsonString, MrGroup group) throws JSONException {
        JSONObject jsonDecode = new JSONObject(jsonString);
        String groupName = jsonDecode.getString("mr_group_name");
        if (group.groupName.equals(groupName)) {
            return true;
        }
        return false;
    }

    /**
     * Skipped for ids not in memory, so a removed device is not written back; the JSON is built
     * inside the task, so changes made to the capability before the task runs are included.
     */
    public void saveCapabilityAsync(final DeviceId deviceId,
                                    final Capability capability) {
        if (!this.capabilitiesById.containsKey(deviceId)) {
            return;
        }
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                try {
                    storage.putRecognizedDevice(deviceId.toString(), capabilityToJson(capability));
                } catch (JSONException e) {
                    SpLog.warn(TAG, "Failed to create recognized device data JSON", e);
                }
            }
        });
    }

    public void setStatusListener(StatusListener l) {
        statusListener = l;
    }

    /**
     * Removing while iterating the ConcurrentHashMap key view is allowed; the null check covers an
     * entry that another thread removes between iteration and getCapability.
     */
    public void removeRejectedDevices() {
        if (statusListener == null) {
            return;
        }
        for (DeviceId deviceId : capabilitiesById.keySet()) {
            Capability cap = getCapability(deviceId);
            if (cap == null) {
                continue;
            }

            if (statusListener.shouldRemove(cap)) {
                removeDevice(deviceId);
            }
        }
    }

    /**
     * Memory is updated at once, so isRecognized turns false immediately; the storage row is
     * removed later on the background thread.
     */
    public void removeDevice(final DeviceId deviceId) {
        capabilitiesById.remove(deviceId);

        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                storage.removeRecognizedDevice(deviceId.toString());
            }
        });
    }

    /**
     * The in-memory set is searched by MrGroup equality, while the stored row is looked up by name
     * on the calling thread; if no row matches or its JSON is broken, only memory changes.
     */
    public void removeRecognizedGroup(MrGroup group) {
        recognizedGroups.remove(group);

        String deviceDataKey = null;
        try {
            Map.Entry<String, String> deviceData = findStoredGroupEntry(group);
            if (deviceData == null) {
                return;
            }
            deviceDataKey = deviceData.getKey();
        } catch (JSONException e) {
            SpLog.debug(TAG, "Exception while trying to remove historical MR group", e);
            return;
        }

        // Copied to a final local so the anonymous Runnable can capture it.
        final String finalKey = deviceDataKey;
        ThreadProvider.execute(ThreadProvider.Priority.LOW, new Runnable() {
            @Override
            public void run() {
                storage.removeRecognizedGroup(finalKey);
            }
        });
    }

    /**
     * Builds the stored group layout: name, time stamp, a group_master_info object and a
     * group_slave_info array. Each device object holds device_id, plus upnp_id, nw_device_name
     * (the model name) and model_name (the firmware version) when those are non-null. Every slave
     * id must have an entry in capabilities.
     */
    public static String groupToJson(MrGroup group, HashMap<DeviceId, Capability> capabilities) throws JSONException {
        JSONObject rootCapability = new JSONObject();
        JSONObject groupMaster = new JSONObject();
        JSONArray groupSlaveArray = new JSONArray();

        groupMaster.put("device_id", group.masterId);
        rootCapability.put("mr_group_name", group.groupName);
        rootCapability.put("mr_group_time_stamp", group.timeStamp);

        if (capabilities.get(group.masterId).getFirstUpnpUuid() != null) {
            groupMaster.put("upnp_id", capabilities.get(group.masterId).getFirstUpnpUuid());
        }
        if (capabilities.get(group.masterId).getModelName() != null) {
            groupMaster.put("nw_device_name", capabilities.get(group.masterId).getModelName());
        }
        if (capabilities.get(group.masterId).getFirmwareVersion() != null) {
            groupMaster.put("model_name", capabilities.get(group.masterId).getFirmwareVersion());
        }
        if (group.slaveIds.size() > 0) {
            for (DeviceId device_id : group.slaveIds) {
                JSONObject json = new JSONObject();
                json.put("device_id", device_id);
                if (capabilities.get(device_id).getFirstUpnpUuid() != null) {
                    json.put("upnp_id", capabilities.get(device_id).getFirstUpnpUuid());
                }
                if (capabilities.get(device_id).getModelName() != null) {
                    json.put("nw_device_name", capabilities.get(device_id).getModelName());
                }
                if (capabilities.get(device_id).getFirmwareVersion() != null) {
                    json.put("model_name", capabilities.get(device_id).getFirmwareVersion());
                }
                groupSlaveArray.put(json);
            }
        }

        rootCapability.put("group_master_info", groupMaster);
        rootCapability.put("group_slave_info", groupSlaveArray);

        return rootCapability.toString();
    }

    /**
     * Reads the stored row rather than memory; returns null when the group is not stored, when the
     * device is not in it, or when the row cannot be parsed.
     */
    public Capability getGroupCapability(
            MrGroup group,
            DeviceId deviceId) {
        try {
            Map.Entry<String, String> deviceData = findStoredGroupEntry(group);
            if (deviceData == null) {
                return null;
            }
            return parseGroupDevices(deviceData.getValue()).get(deviceId);
        } catch (JSONException e) {
            SpLog.warn(TAG, "Failed to get recognized group data JSON", e);
        }
        return null;
    }

    /**
     * Rebuilds the model name and firmware version of each device from a groupToJson row;
     * getString makes both keys required, so a device saved without one makes the whole parse
     * throw. Slaves whose device_id is missing or null are skipped.
     */
    private Map<DeviceId, Capability> parseGroupDevices(String jsonString) throws JSONException {
        JSONObject jsonDecode = new JSONObject(jsonString);
        Map<DeviceId, Capability> map = new HashMap<>();

        JSONObject masterDeivce = jsonDecode.getJSONObject("group_master_info");
        Capability masterCapability = new Capability();
        masterCapability.setFirmwareVersion(masterDeivce.getString("model_name"));
        masterCapability.setModelName(masterDeivce.getString("nw_device_name"));
        DeviceId masterDeviceId = new DeviceId(UUID.fromString(masterDeivce.getString("device_id")));
        map.put(masterDeviceId, masterCapability);

        JSONArray slavesArray = jsonDecode.getJSONArray("group_slave_info");
        for (int index = 0; index < slavesArray.length(); index++) {
            JSONObject slaveDeivce = slavesArray.getJSONObject(index);
            if (slaveDeivce.isNull("device_id")) {
                continue;
            }
            Capability slaveCapability = new Capability();
            slaveCapability.setFirmwareVersion(slaveDeivce.getString("model_name"));
            slaveCapability.setModelName(slaveDeivce.getString("nw_device_name"));
            DeviceId slaveDeviceId = new DeviceId(UUID.fromString(slaveDeivce.getString("device_id")));
            map.put(slaveDeviceId, slaveCapability);
        }

        return map;
    }

    /**
     * Rebuilds an MrGroup from a groupToJson row; the group's own UUID is not stored, so each
     * parse gets a fresh random one.
     */
    private static MrGroup parseGroup(String jsonString) throws IdSyntaxException, JSONException {
        JSONObject jsonDecode = new JSONObject(jsonString);
        String groupName = jsonDecode.getString("mr_group_name");
        String groupDate = jsonDecode.getString("mr_group_time_stamp");

        JSONObject masterDeivce = jsonDecode.getJSONObject("group_master_info");
        DeviceId groupMasterId = new DeviceId(UUID.fromString(masterDeivce.getString("device_id")));
        UpnpUuid masterUpnpID = new UpnpUuid(masterDeivce.optString("upnp_id", null));

        JSONArray slavesArray = jsonDecode.getJSONArray("group_slave_info");
        Set<DeviceId> slaveMaps = new HashSet<>();
        Set<UpnpUuid> slaveUUIDs = new HashSet<>();
        for (int index = 0; index < slavesArray.length(); index++) {
            JSONObject slaveDeivce = slavesArray.getJSONObject(index);
            // isNull is true for a missing key as well as for an explicit null.
            if (slaveDeivce.isNull("device_id")) {
                continue;
            }
            slaveMaps.add(new DeviceId(UUID.fromString(slaveDeivce.optString("device_id"))));
            slaveUUIDs.add(new UpnpUuid(slaveDeivce.optString("upnp_id")));
        }
        UUID defaultUUID = UUID.randomUUID();
        return new MrGroup(defaultUUID, groupMasterId, slaveMaps, groupName, slaveUUIDs, masterUpnpID, groupDate);
    }

    /**
     * Writes the stored device layout: db_version "1.0" always, then only non-empty lists and
     * non-null values, under keys such as nw_device_name for the model name, model_name for the
     * firmware version, manufacture for the service id and bt_device_name for the IP address;
     * has_dmr appears only when the capability is initialized, and UNKNOWN protocols are dropped.
     */
    public static String capabilityToJson(Capability cap) throws JSONException {
        JSONObject rootCapability = new JSONObject();
        rootCapability.put("db_version", "1.0");
        if (cap.getUpnpUuids().size() != 0) {
            JSONArray upnpArray = new JSONArray();
            for (UpnpUuid upnp : cap.getUpnpUuids()) {
                upnpArray.put(upnp.getRawValue());
            }
            rootCapability.put("upnp_id", upnpArray);
        }
        if (cap.getBdAddresses().size() != 0) {
            JSONArray addrArray = new JSONArray();
            for (BdAddress bd : cap.getBdAddresses()) {
                addrArray.put(bd.getAddress());
            }
            rootCapability.put("bd_addr", addrArray);
        }
        if (cap.getModelName() != null) {
            rootCapability.put("nw_device_name", cap.getModelName());
        }
        if (cap.getFirmwareVersion() != null) {
            rootCapability.put("model_name", cap.getFirmwareVersion());
        }
        if (cap.getServiceId() != null) {
            rootCapability.put("manufacture", cap.getServiceId());
        }
        if (cap.getIpAddress() != null) {
            rootCapability.put("bt_device_name", cap.getIpAddress());
        }
        if (cap.getMacAddresses().size() != 0) {
            JSONArray macArray = new JSONArray();
            for (MacAddress mac : cap.getMacAddresses()) {
                macArray.put(mac.toString());
            }
            rootCapability.put("mac_addr", macArray);
        }
        if (cap.isInitialized()) {
            rootCapability.put("has_dmr", true);
        }
        // parseCapability treats a ble_hash of 0 as absent, so a hash of 0 does not survive a
        // round trip.
        if (cap.getBleHash() != null) {
            rootCapability.put("ble_hash", cap.getBleHash().getValue());
        }
        if (cap.getModelColor() != null) {
            rootCapability.put("device_color", colorToString(cap.getModelColor()));
        }
        JSONArray protocols = new JSONArray();
        for (Protocol protocol : cap.getProtocols()) {
            if (protocol != Protocol.UNKNOWN) {
                protocols.put(protocol.getWireName());
            }
        }
        if (protocols.length() != 0) {
            rootCapability.put("protocols", protocols);
        }
        return rootCapability.toString();
    }

    /**
     * Reverse of capabilityToJson; a version other than "1.0" is rejected with
     * IllegalArgumentException, which the constructor catches.
     */
    private static Capability parseCapability(String json) throws IdSyntaxException, JSONException {
        JSONObject rootCapability = new JSONObject(json);
        String ver = rootCapability.getString("db_version");
        if (!ver.equals("1.0")) {
            throw new IllegalArgumentException("unexpected data: " + json);
        }

        Capability cap = new Capability();

        // ignore missing/empty array
        JSONArray upnpArray = rootCapability.optJSONArray("upnp_id");
        if (upnpArray != null) {
            for (int i = 0; i < upnpArray.length(); i++) {
                cap.addUpnpUuid(new UpnpUuid(upnpArray.getString(i)));
            }
        }

        JSONArray addrArray = rootCapability.optJSONArray("bd_addr");
        if (addrArray != null) {
            for (int i = 0; i < addrArray.length(); i++) {
                cap.addBdAddress(new BdAddress(addrArray.getString(i)));
            }
        }
        // Same key mapping as capabilityToJson; an absent key sets the field to null.
        cap.setModelName(rootCapability.optString("nw_device_name", null));
        cap.setIpAddress(rootCapability.optString("bt_device_name", null));
        cap.setFirmwareVersion(rootCapability.optString("model_name", null));
        cap.setServiceId(rootCapability.optString("manufacture", null));

        JSONArray macArray = rootCapability.optJSONArray("mac_addr");
        if (macArray != null) {
            for (int i = 0; i < macArray.length(); i++) {
                cap.addMacAddress(new MacAddress(macArray.getString(i)));
            }
        }

        if (rootCapability.optBoolean("has_dmr", false)) {
            cap.markInitialized();
        }

        // 0 means no hash, matching the optInt default.
        int bleHash = rootCapability.optInt("ble_hash", 0);
        if (bleHash != 0) {
            cap.setBleHash(BleHash.of(bleHash));
        }

        String color = rootCapability.optString("device_color", null);
        if (color != null) {
            cap.setModelColor(parseColor(color));
        }

        // Wire names that Protocol does not know map to UNKNOWN and are skipped.
        JSONArray protocols = rootCapability.optJSONArray("protocols");
        if (protocols != null) {
            for (int i = 0; i < protocols.length(); i++) {
                Protocol p = Protocol.fromWireName(protocols.getString(i));
                if (p != Protocol.UNKNOWN) {
                    cap.addProtocol(p);
                }
            }
        }
        return cap;
    }

    /**
     * Stored as the lower-case text of the enum's toString; a null color stores the DEFAULT
     * color's text.
     */
    private static String colorToString(ModelColor color) {
        String result = "";
        if (color == null) {
            result = ModelColor.DEFAULT.toString().toLowerCase();
        } else {
            result = color.toString().toLowerCase();
        }
        return result;
    }

    /**
     * Matches the enum name ignoring case, so lower-case stored text is read back; empty or
     * unknown text gives DEFAULT.
     */
    private static ModelColor parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return ModelColor.DEFAULT;
        }

        // colors are stored in lower case
        for (ModelColor c : ModelColor.values()) {
            if (color.equalsIgnoreCase(c.name())) {
                return c;
            }
        }

        return ModelColor.DEFAULT;
    }
}
