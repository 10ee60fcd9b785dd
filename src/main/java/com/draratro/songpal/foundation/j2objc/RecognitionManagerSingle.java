/*
 * Keeps an in-memory map from device id to Capability and mirrors it to a key/value store, with
 * one JSON string per device. The constructor loads every stored entry through fromJson and
 * deletes any it cannot parse. After that, register and persist write through toJson, and
 * removeDevice and removeUnrecognized delete entries. Memory changes happen right away on the
 * calling thread, while writes and deletes in the store (apart from the clean-up at load) run
 * later through threadAbstraction. toJson and fromJson must stay in step on key names, on the
 * "1.0" version tag and on how absent values are left out.
 */
package com.draratro.songpal.foundation.j2objc;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadAbstraction;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognitionManagerSingle {
    /**
     * In-memory state that getCapability, isRegistered and getDeviceIds read. It is a concurrent
     * map because store work runs on other threads and removeUnrecognized deletes from it while
     * iterating.
     */
    private final Map<DeviceId, Capability> capabilities;

    private static final String logTag = "RecognitionManagerSingle";
    private final FoundationStorageForSingleHistory storage;
    private final ThreadAbstraction threadAbstraction;

    /**
     * Loading runs on the constructing thread and finishes before the object is returned, so
     * lookups right after construction already see stored devices.
     */
    public RecognitionManagerSingle(FoundationStorageForSingleHistory storage, ThreadAbstraction threadAbstraction) {
        this.storage = storage;
        this.threadAbstraction = threadAbstraction;
        capabilities = new ConcurrentHashMap<>();

        for (Map.Entry<String, String> entry : storage.getLatestMap().entrySet()) {
            try {
                // Store keys must be UUID strings. A key that is not one makes UUID.fromString
                // throw IllegalArgumentException, and the catch below drops that entry.
                DeviceId deviceId = DeviceId.of(UUID.fromString(entry.getKey()));
                Capability capability = fromJson(entry.getValue());
                capabilities.put(deviceId, capability);
            } catch (IllegalArgumentException | JSONException | IdSyntaxException e) {
                // e.g. UUID.fromString() may throw IllegalArgumentException("Invalid UUID String");
                SpLog.warn(logTag, "ignore broken data", e);
                // Broken entries are cleared at once on this thread, not through runInBackground,
                // so the same bad data is not read again on the next load.
                this.storage.clearEntry(entry.getKey());
            }
        }
    }


    /**
     * Writes "db_version" as "1.0" in every case, because fromJson rejects any other value. Every
     * other field is written only when it has content.
     */
    public static String toJson(Capability capability) throws JSONException {
        final String DB_VERSION = "db_version";
        final String DB_VERSION_1_0 = "1.0";

        final String DMR_UPNP_ID = "upnp_id";
        final String NW_DEVICE_NAME = "nw_device_name";
        final String BD_ADDR = "bd_addr";
        final String BD_LE_ADDR = "bd_le_addr";
        final String BT_DEVICE_NAME = "bt_device_name";
        final String MODEL_NAME = "model_name";
        final String MANUFACTURE = "manufacture";
        final String MAC_ADDR = "mac_addr";
        final String HAS_DMR = "has_dmr";
        final String BLE_HASH = "ble_hash";
        final String DEVICE_COLOR = "device_color";
        final String PROTOCOLS = "protocols";
        final String SOFTWARE_VERSION = "software_version";


        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DB_VERSION, DB_VERSION_1_0);
        // Empty collections are left out, not written as []; fromJson reads a missing array as no
        // entries, so both forms come back as an empty collection.
        if (0 != capability.getUpnpUuids().size()) {
            JSONArray dmrIdArray = new JSONArray();
            for (UpnpUuid upnpUuid : capability.getUpnpUuids()) {
                dmrIdArray.put(upnpUuid.getRaw());
            }
            jsonObject.put(DMR_UPNP_ID, dmrIdArray);
        }
        if (0 != capability.getBdAddresses().size()) {
            JSONArray bdAddrArray = new JSONArray();
            for (BdAddress address : capability.getBdAddresses()) {
                bdAddrArray.put(address.getAddress());
            }
            jsonObject.put(BD_ADDR, bdAddrArray);
        }
        if (0 != capability.getSecondaryBdAddresses().size()) {
            JSONArray bdAddrArray = new JSONArray();
            for (BdAddress address : capability.getSecondaryBdAddresses()) {
                bdAddrArray.put(address.getAddress());
            }
            jsonObject.put(BD_LE_ADDR, bdAddrArray);
        }
        // Each getter is tied to a fixed key: model name to "nw_device_name", vendor name to
        // "model_name", model code to "manufacture", model series to "bt_device_name". fromJson
        // uses the same pairs, so a round trip returns each value to its own setter.
        String nwDeviceName = capability.getModelName();
        if (null != nwDeviceName) {
            jsonObject.put(NW_DEVICE_NAME, nwDeviceName);
        }
        String modelName = capability.getVendorName();
        if (null != modelName) {
            jsonObject.put(MODEL_NAME, modelName);
        }
        String manufacture = capability.getModelCode();
        if (null != manufacture) {
            jsonObject.put(MANUFACTURE, manufacture);
        }
        String btDeviceName = capability.getModelSeries();
        if (null != btDeviceName) {
            jsonObject.put(BT_DEVICE_NAME, btDeviceName);
        }

        if (0 != capability.getMacAddresses().size()) {
            JSONArray macAddrArray = new JSONArray();
            for (MacAddress mac : capability.getMacAddresses()) {
                macAddrArray.put(mac.toString());
            }
            jsonObject.put(MAC_ADDR, macAddrArray);
        }
        // The flag is written only when true; fromJson uses false when the key is missing.
        if (capability.isReady()) {
            jsonObject.put(HAS_DMR, true);
        }
        // fromJson treats a stored 0 as no hash, so a hash whose value is 0 comes back as null.
        BleHash bleHash = capability.getBleHash();
        if (null != bleHash) {
            jsonObject.put(BLE_HASH, bleHash.getValue());
        }
        ModelColor modelColor = capability.getModelColor();
        if (null != modelColor) {
            jsonObject.put(DEVICE_COLOR, colorToName(modelColor));
        }

        // UNKNOWN protocols are dropped, and if nothing else is left the key is left out, the same
        // as when the set is empty.
        JSONArray protocolsArray = new JSONArray();
        for (Protocol protocol : capability.getProtocols()) {
            if (protocol != Protocol.UNKNOWN) {
                protocolsArray.put(protocol.getWireName());
            }
        }
        if (0 != protocolsArray.length()) {
            jsonObject.put(PROTOCOLS, protocolsArray);
        }

        String softwareVersion = capability.getDisplayName();
        if (null != softwareVersion) {
            jsonObject.put(SOFTWARE_VERSION, softwareVersion);
        }

        return jsonObject.toString();
    }

    /**
     * Matches by lower-casing each constant's name() in Locale.ENGLISH, which avoids changes to
     * letter case that depend on the locale. Null, empty or unmatched names give DEFAULT, not an
     * error.
     */
    static ModelColor colorFromName(String colorName) {
        if (TextUtils.isEmpty(colorName)) {
            return ModelColor.DEFAULT;
        }
        for (ModelColor modelColor : ModelColor.values()) {
            if (colorName.equals(modelColor.name().toLowerCase(Locale.ENGLISH))) {
                return modelColor;
            }
        }
        return ModelColor.DEFAULT;
    }

    /**
     * Uses toString(), while colorFromName matches against name(), so the two agree only while
     * toString() returns the constant's name.
     */
    static String colorToName(ModelColor modelColor) {
        return modelColor.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * In org.json, isNull is true both for a missing key and for a JSON null, so either case gives
     * null instead of the "" that optString would return. A non-string value comes back as its
     * text form.
     */
    static String optNullableString(JSONObject jsonObject, String key) {
        if (jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key);
    }

    /**
     * Throws JSONException for bad JSON or a missing "db_version", and IllegalArgumentException
     * for any other version. An exception from any array element fails the whole record, and the
     * constructor then deletes that record.
     */
    static Capability fromJson(String recognizedDeviceData) throws IdSyntaxException, JSONException {
        final String DB_VERSION = "db_version";
        final String DB_VERSION_1_0 = "1.0";

        final String DMR_UPNP_ID = "upnp_id";
        final String NW_DEVICE_NAME = "nw_device_name";
        final String BD_ADDR = "bd_addr";
        final String BD_LE_ADDR = "bd_le_addr";
        final String MODEL_NAME = "model_name";
        final String BT_DEVICE_NAME = "bt_device_name";
        final String MANUFACTURE = "manufacture";
        final String MAC_ADDR = "mac_addr";
        final String HAS_DMR = "has_dmr";
        final String BLE_HASH = "ble_hash";
        final String DEVICE_COLOR = "device_color";
        final String PROTOCOLS = "protocols";
        final String SOFTWARE_VERSION = "software_version";

        JSONObject jsonObject = new JSONObject(recognizedDeviceData);

        // getString throws if the key is missing, so records without a version fail instead of
        // being treated as "1.0".
        String jsonDbVersion = jsonObject.getString(DB_VERSION);
        if (!jsonDbVersion.equals(DB_VERSION_1_0)) {
            throw new IllegalArgumentException("unexpected data: " + recognizedDeviceData);
        }

        Capability capability = new Capability();
        JSONArray dmrIdArray = jsonObject.optJSONArray(DMR_UPNP_ID);
        if (null != dmrIdArray) {
            for (int i = 0; i < dmrIdArray.length(); i++) {
                String dmrId = dmrIdArray.getString(i);
                capability.addUpnpUuid(new UpnpUuid(dmrId));
            }
        }
        JSONArray bdAddrArray = jsonObject.optJSONArray(BD_ADDR);
        if (null != bdAddrArray) {
            for (int i = 0; i < bdAddrArray.length(); i++) {
                String bdAddr = bdAddrArray.getString(i);
                capability.addBdAddress(new BdAddress(bdAddr));
            }
        }
        JSONArray bdAddrLeArray = jsonObject.optJSONArray(BD_LE_ADDR);
        if (null != bdAddrLeArray) {
            for (int i = 0; i < bdAddrLeArray.length(); i++) {
                String bdAddr = bdAddrLeArray.getString(i);
                capability.addSecondaryBdAddress(new BdAddress(bdAddr));
            }
        }

        // Missing keys set these fields to null instead of skipping the setter.
        capability.setModelName(optNullableString(jsonObject, NW_DEVICE_NAME));
        capability.setModelSeries(optNullableString(jsonObject, BT_DEVICE_NAME));
        capability.setVendorName(optNullableString(jsonObject, MODEL_NAME));
        capability.setModelCode(optNullableString(jsonObject, MANUFACTURE));

        JSONArray macAddrArray = jsonObject.optJSONArray(MAC_ADDR);
        if (null != macAddrArray) {
            for (int i = 0; i < macAddrArray.length(); i++) {
                capability.addMacAddress(new MacAddress(macAddrArray.getString(i)));
            }
        }
        if (jsonObject.optBoolean(HAS_DMR, false)) {
            capability.markReady();
        }

        // A missing or non-numeric value gives 0, which counts as no hash.
        int bleHash = jsonObject.optInt(BLE_HASH, 0);
        if (bleHash != 0) {
            capability.setBleHash(BleHash.of(bleHash));
        }

        String modelColorName = optNullableString(jsonObject, DEVICE_COLOR);
        if (null != modelColorName) {
            capability.setModelColor(colorFromName(modelColorName));
        }

        JSONArray protocolsArray = jsonObject.optJSONArray(PROTOCOLS);
        if (null != protocolsArray) {
            for (int i = 0; i < protocolsArray.length(); i++) {
                String protocolName = protocolsArray.getString(i);
                Protocol protocol = Protocol.fromWireName(protocolName);
                if (protocol != Protocol.UNKNOWN) {
                    capability.addProtocol(protocol);
                }
            }
        }

        // The "software_version" key goes back into the display name, which is where toJson read
        // it from.
        capability.setDisplayName(optNullableString(jsonObject, SOFTWARE_VERSION));

        return capability;
    }

    /**
     * Returns true when the capability's protocols share no member with tandemOrMcProtocols or
     * ipProtocols together, including when it has no protocols at all.
     */
    static boolean hasNoRecognizedProtocol(Capability capability) {
        Set<Protocol> unrecognizedProtocols = new HashSet<Protocol>() {{
            addAll(Protocol.tandemOrMcProtocols);
            addAll(Protocol.ipProtocols);
        }};
        return Collections.disjoint(capability.getProtocols(), unrecognizedProtocols);
    }

    /**
     * The iterator of a ConcurrentHashMap key set is weakly consistent, so calling removeDevice
     * inside the loop does not throw ConcurrentModificationException.
     */
    public void removeUnrecognized() {
        for (DeviceId deviceId : capabilities.keySet()) {
            Capability capability = getCapability(deviceId);
            if (null != capability && hasNoRecognizedProtocol(capability)) {
                removeDevice(deviceId);
            }
        }
    }

    /**
     * The device leaves memory now and the store later, so getStoredIds and getSavedData can still
     * list it until the background task runs.
     */
    public void removeDevice(final DeviceId id) {
        capabilities.remove(id);
        threadAbstraction.runInBackground(() -> storage.clearEntry(id.toString()));
    }

    /**
     * Two managers are equal only when they share equal storage and thread objects and hold equal
     * maps. hashCode uses the same three fields.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof RecognitionManagerSingle)) return false;

        RecognitionManagerSingle that = (RecognitionManagerSingle) obj;
        return this.storage.equals(that.storage)
                && this.threadAbstraction.equals(that.threadAbstraction)
                && this.capabilities.equals(that.capabilities);
    }

    public Capability getCapability(DeviceId id) {
        return capabilities.get(id);
    }

    /**
     * Lists the store's keys, which can differ from getDeviceIds while background writes or
     * deletes are still waiting to run.
     */
    public List<String> getStoredIds() {
        return storage.getKeys();
    }

    /**
     * Returns the map's live key set. Removing from it removes the device from memory but not from
     * the store.
     */
    public Set<DeviceId> getDeviceIds() {
        return capabilities.keySet();
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.storage, this.threadAbstraction, this.capabilities);
    }

    /**
     * Reads the raw JSON in the store under id.toString(), the same key that persist and
     * removeDevice use.
     */
    public String getSavedData(DeviceId id) {
        return storage.getEntryMap().get(id.toString());
    }


    public boolean isRegistered(DeviceId id) {
        return capabilities.containsKey(id);
    }

    /**
     * Does nothing for a device not in the map. The JSON is built on the background thread, so it
     * reflects the capability's state when the task runs, not when persist is called.
     */
    public void persist(final DeviceId id, Capability capability) {
        if (!capabilities.containsKey(id)) {
            return;
        }
        threadAbstraction.runInBackground(() -> {
            try {
                storage.saveEntry(id.toString(), toJson(capability));
            } catch (JSONException e) {
                SpLog.warn(logTag, "Failed to create recognized device data JSON", e);
            }
        });
    }

    /**
     * put returns the old value, so only the first registration of an id writes to the store.
     * Registering again replaces the in-memory capability but leaves the stored JSON as it was
     * until persist is called.
     */
    public void register(DeviceId id, Capability capability) {
        if (capabilities.put(id, capability) == null) {
            persist(id, capability);
        }
    }
}
