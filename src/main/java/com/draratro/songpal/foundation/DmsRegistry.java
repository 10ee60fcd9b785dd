/*
 * Keeps two views of media servers: the ones currently discovered, held in an in-memory map fed by
 * DeviceRegistry callbacks through dmsHandler, and a persisted history held in
 * FoundationStorageForDms as JSON entries plus icon bitmaps keyed by UUID string. Changes to the
 * live map broadcast DMS_UPDATED, and changes to storage broadcast HISTORICAL_DMS_UPDATED, both
 * through NotificationCenter. The live map is guarded by synchronizing on the map itself. Storage
 * reads and writes take no lock here. When a device is discovered again, its live model name is
 * copied into its stored entry.
 */
package com.draratro.songpal.foundation;

import android.content.Intent;
import android.graphics.Bitmap;

import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.upnp.DmsAcceptanceFilter;
import com.draratro.songpal.foundation.upnp.DmsHandler;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.device.DeviceType;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DmsRegistry {
    private static final String logTag = "DmsRegistry";
    /**
     * Accepts a description in two cases: its device class is media server and it has a non-empty
     * model description, or it carries a songPalLink whatever its class. A media server with an
     * empty model description and no link is rejected.
     */
    private static final DmsAcceptanceFilter acceptanceFilter = new DmsAcceptanceFilter() {
        @Override
        public boolean accepts(DescriptionContent desc) {
            return (desc.deviceType.deviceClass == DeviceType.DeviceClass.MEDIA_SERVER
                    && !TextUtils.isEmpty(desc.modelDescription))
                    || desc.songPalLink != null;
        }
    };

    /**
     * Holds discovered servers keyed by device UUID. It is changed only in clearDms, removeDms and
     * addOrUpdateDms, each under this map's own lock.
     */
    private final Map<UpnpUuid, Dms> dmsMap = new HashMap<UpnpUuid, Dms>();
    private final FoundationStorageForDms storage;

    private final NotificationCenter notificationCenter;
    private final DeviceRegistry deviceRegistry;
    /**
     * Bridges DeviceRegistry events to this registry. A discovery start empties the live map, so
     * each run begins from nothing.
     */
    private final DmsHandler dmsHandler = new DmsHandler() {
        @Override
        public void onStart() {
            clearDms();
        }

        @Override
        public void onDeviceRemoved(UpnpUuid device) {
            removeDms(device);
        }

        @Override
        public void onDeviceAdded(UpnpUuid device, DescriptionContent desc) {
            addOrUpdateDms(device,desc);
        }
    };

    DmsRegistry(FoundationStorageForDms storage,
                NotificationCenter notificationCenter,
                DeviceRegistry deviceRegistry) {
        this.storage = storage;
        this.notificationCenter = notificationCenter;
        this.deviceRegistry = deviceRegistry;
        // Registration comes after every field is assigned, so a callback that arrives at once
        // finds storage and notificationCenter set.
        deviceRegistry.attachDms(dmsHandler, acceptanceFilter);
    }

    /**
     * Logs a malformed string and returns null instead of throwing. Callers then compare with
     * uuid.equals(null), which is false, so malformed stored entries are skipped.
     */
    private static UpnpUuid parseUuid(String uuid) {
        try {
            return new UpnpUuid(uuid);
        } catch (IdSyntaxException e) {
            SpLog.logException(logTag, e);
            return null;
        }
    }

    /**
     * Orders entries by their position in historicalUuids. Both UUIDs are normalized through
     * UpnpUuid.toString so that they match the stored form. Example with list [a, b, c]:
     * compare(a, c) gives 0 - 2 = -2, so a sorts before c. A UUID missing from the list, or a
     * malformed one, throws IllegalArgumentException, which escapes from Collections.sort.
     */
    private static class SerializableDmsUuidComparator implements Comparator<SerializableDms> {
        private final List<String> historicalUuids;

        SerializableDmsUuidComparator(List<String> historicalUuids) {
            this.historicalUuids = historicalUuids;
        }

        @Override
        public int compare(SerializableDms lhs, SerializableDms rhs) {
            try {
                final String uuid1 = new UpnpUuid(lhs.getUuid()).toString();
                final String uuid2 = new UpnpUuid(rhs.getUuid()).toString();
                final int index1 = historicalUuids.indexOf(uuid1);
                final int index2 = historicalUuids.indexOf(uuid2);
                if (index1 == -1 || index2 == -1) {
                    throw new IllegalArgumentException(
                            "Try to order non-historical DMSs by timestamp: (" + uuid1 + ", "
                                    + uuid2 + ")");
                }
                // Both indices are non-negative list positions here, so the subtraction cannot
                // overflow.
                return index1 - index2;
            } catch (IdSyntaxException e) {
                throw new IllegalArgumentException("An illegal UUID was found", e);
            }
        }
    }

    private void clearDms() {
        synchronized (dmsMap) {
            // Broadcasts only when something was actually dropped, so a start on an already empty
            // registry stays silent.
            boolean shouldNotify = !dmsMap.isEmpty();
            dmsMap.clear();
            if (shouldNotify) {
                sendDmsChangeNotification();
            }
        }
    }

    private void removeDms(UpnpUuid device) {
        synchronized (dmsMap) {
            Dms removed = dmsMap.remove(device);
            if (removed != null) {
                sendDmsChangeNotification();
            }
        }
    }

    private void addOrUpdateDms(UpnpUuid device,
                                DescriptionContent desc) {
        // A null result means the description is not supported. In that case nothing is stored, no
        // notification is sent and the stored name is left alone.
        final Dms dms = Dms.createIfSupported(desc);
        if (dms == null) {
            return;
        }

        // Runs before the lock is taken, so storage access never holds dmsMap.
        updateStoredFriendlyName(device, dms);

        synchronized (dmsMap) {
            Dms previous = dmsMap.put(device, dms);
            // The previous value is null for a first add, so a new device always notifies.
            // Re-announcing an equal Dms is silent, while changed content notifies.
            if (!dms.equals(previous)) {
                sendDmsChangeNotification();
            }
        }
    }

    private void sendDmsChangeNotification() {
        Intent intent = new Intent();
        intent.setAction("com.draratro.songpal.foundation.DmsRegistry.DMS_UPDATED");
        notificationCenter.sendBroadcast(intent);
        SpLog.info(logTag, "sendDmsChangeNotification!!" + dmsMap.size());
    }

    private void sendHistoricalDmsChangeNotification() {
        Intent intent = new Intent();
        intent.setAction("com.draratro.songpal.foundation.DmsRegistry.HISTORICAL_DMS_UPDATED");
        notificationCenter.sendBroadcast(intent);
        SpLog.info(logTag, "sendHistoricalDmsChangeNotification!!" + dmsMap.size());
    }

    /**
     * Affects only devices already in storage. It writes and broadcasts only when the stored name
     * differs from the live model name, so repeated discoveries with the same name cause no
     * storage writes.
     */
    private void updateStoredFriendlyName(UpnpUuid device, Dms dms) {
        Map<String, String> serialized = storage.getSerializedDms();
        String serializedDms = serialized.get(device.toString());
        if (serializedDms != null) {
            SerializableDms dmsEntry = SerializableDms.fromJson(serializedDms);
            String name = dms.getModelName();
            if (!dmsEntry.getName().equals(name)) {
                dmsEntry.setName(name);
                storage.updateDms(device.toString(), dmsEntry.toJson(), dmsEntry.getIcon());
                sendHistoricalDmsChangeNotification();
            }
        }
    }

    /**
     * Applies only the types recorded in updateParam. A flagged type whose value is null leaves
     * that field unchanged. Each of the three declared types has a case; any other value throws.
     */
    private static void applyUpdateParams(SerializableDms dmsEntry, DmsUpdateParam updateParam) {
        for (DmsUpdateParam.UpdateParamType type : updateParam.getUpdateTypes()) {
            switch (type) {
                case FRIENDLY_NAME:
                    if (updateParam.getFriendlyName() != null) {
                        dmsEntry.setName(updateParam.getFriendlyName());
                    }
                    break;
                case ICON:
                    if (updateParam.getIcon() != null) {
                        dmsEntry.setIcon(updateParam.getIcon());
                    }
                    break;
                case MAC_ADDRESSES:
                    if (updateParam.getMacAddresses() != null) {
                        dmsEntry.setMacAddresses(updateParam.getMacAddresses());
                    }
                    break;
                default:
                    throw new IllegalArgumentException("DMS Update type : " + type);
            }
        }
    }

    /**
     * Writes the entry under its normalized UUID and trims the history to ten entries, removing
     * from the front of the saved list. Example: with ten saved and a new id, size is 11, overflow
     * is 1, and savedUUIDs.get(0) is removed. With an id that is already saved, size stays 10 and
     * the entry is rewritten. A malformed UUID is logged, and nothing is stored or broadcast.
     */
    public void addHistoricalDms(SerializableDms serializableDms) {
        List<String> savedUUIDs = storage.getHistoricalUuids();
        String deviceId;
        try {
            deviceId = new UpnpUuid(serializableDms.getUuid()).toString();
        } catch (IdSyntaxException e) {
            SpLog.logException(logTag, e);
            return;
        }
        int size = savedUUIDs.size();
        if (!savedUUIDs.contains(deviceId)) {
            size++;
        }
        // keep at most 10 historical DMSs, dropping the oldest ones first
        int overflow = size - 10;
        for (int i = 0; i < overflow; i++) {
            storage.removeHistoricalDms(savedUUIDs.get(i));
        }
        storage.addDms(deviceId, serializableDms.toJson(), serializableDms.getIcon());
        sendHistoricalDmsChangeNotification();
    }

    DmsAcceptanceFilter getAcceptanceFilter() {
        return acceptanceFilter;
    }

    /**
     * Returns null when the UUID is not currently discovered.
     */
    public Dms getDms(UpnpUuid uuid) {
        synchronized (dmsMap) {
            return dmsMap.get(uuid);
        }
    }

    public List<Dms> getDmsList() {
        synchronized (dmsMap) {
            // Returns a copy, so callers can iterate without holding the lock and do not see later
            // changes.
            return new ArrayList<Dms>(dmsMap.values());
        }
    }

    /**
     * Returns null when the UUID is not stored. The icon comes from a separate map and may be
     * null.
     */
    public SerializableDms getSerializableDms(UpnpUuid uuid) {
        String id = uuid.toString();
        Map<String, String> serialized = storage.getSerializedDms();
        if (!serialized.keySet().contains(id)) {
            return null;
        }
        Map<String, Bitmap> icons = storage.getIcons();
        String json = serialized.get(id);
        Bitmap icon = icons.get(id);
        SerializableDms ret = SerializableDms.fromJson(json);
        ret.setIcon(icon);
        return ret;
    }

    /**
     * Matches on each entry's renderer UUID, not its own UUID. Entries with no renderer UUID, or a
     * malformed one, are skipped, and the first match in storage iteration order wins.
     */
    public SerializableDms findSerializableDms(UpnpUuid uuid) {
        List<SerializableDms> dmsList = getSerializableDmsList();
        for (SerializableDms dms : dmsList) {
            if (dms.getRendererUuid() != null) {
                UpnpUuid rendererUuid = parseUuid(dms.getRendererUuid());
                if (uuid.equals(rendererUuid)) {
                    return dms;
                }
            }
        }
        return null;
    }

    public Bitmap getIcon(UpnpUuid uuid) {
        return storage.getIcons().get(uuid.toString());
    }

    /**
     * Rebuilds every stored entry from JSON on each call and attaches its icon from the icon map,
     * so the returned objects are fresh and not shared.
     */
    public List<SerializableDms> getSerializableDmsList() {
        Map<String, String> serialized = storage.getSerializedDms();
        Set<String> keys = serialized.keySet();
        Map<String, Bitmap> icons = storage.getIcons();
        List<SerializableDms> ret = new ArrayList<SerializableDms>();
        for (String id : keys) {
            String json = serialized.get(id);
            SerializableDms dms = SerializableDms.fromJson(json);
            dms.setIcon(icons.get(id));
            ret.add(dms);
        }
        return ret;
    }

    public List<SerializableDms> getHistoricalDmsList() {
        final List<String> savedUUIDs = new ArrayList<String>(storage.getHistoricalUuids());
        final List<SerializableDms> dmsList = getSerializableDmsList();
        // sort by last-updated timestamp
        Collections.sort(dmsList, Collections.reverseOrder(new SerializableDmsUuidComparator(savedUUIDs)));
        return dmsList;
    }

    /**
     * Reads the storage's separate friendly-name map, not the JSON entries. Returns null when
     * there is no name for the UUID.
     */
    public String getFriendlyName(UpnpUuid uuid) {
        Map<String, String> friendlyNames = storage.getFriendlyNames();
        String uuidAsString = uuid.toString();
        return friendlyNames.get(uuidAsString);
    }

    /**
     * Historical means persisted in storage. This is independent of isDiscovered, and a device can
     * be both.
     */
    public boolean isHistorical(UpnpUuid uuid) {
        Map<String, String> serialized = storage.getSerializedDms();
        return serialized.containsKey(uuid.toString());
    }

    public boolean isDiscovered(UpnpUuid uuid) {
        synchronized (dmsMap) {
            return dmsMap.containsKey(uuid);
        }
    }

    public void stopDiscovery() {
        deviceRegistry.refreshDevices(false);
    }

    /**
     * Acts on the first stored entry whose parsed UUID equals uuid. If any update types are set,
     * it applies and writes them, then removes the entry if requested, so both can happen in one
     * call. It broadcasts once for a match and does nothing when no entry matches.
     */
    public void updateDms(UpnpUuid uuid, DmsUpdateParam updateParam) {
        List<SerializableDms> dmsEntries = getSerializableDmsList();
        for (SerializableDms dmsEntry : dmsEntries) {
            UpnpUuid dmsId = parseUuid(dmsEntry.getUuid());
            if (!uuid.equals(dmsId)) {
                continue;
            }
            if (!updateParam.getUpdateTypes().isEmpty()) {
                applyUpdateParams(dmsEntry, updateParam);
                storage.updateDms(uuid.toString(), dmsEntry.toJson(), dmsEntry.getIcon());
            }
            if (updateParam.isRemove()) {
                storage.removeDms(uuid.toString());
            }
            sendHistoricalDmsChangeNotification();
            break;
        }
    }


}
