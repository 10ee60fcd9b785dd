package com.draratro.songpal.app.util;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;

import java.util.List;

/**
 * Provide utility methods to handle Zone.
 */
public class ZoneUtil {

    private static final String logTag = ZoneUtil.class.getSimpleName();

    /**
     * Returns zone instance for DeviceModel
     *
     * @param deviceModel The target DeviceModel
     * @return the zone instance of the deviceModel if the zone is found. Return null if ths caller
     * fails to retrieve the ZoneModel or the zone.
     */
    public static Zone getZoneForDevice(@NonNull DeviceModel deviceModel) {
        ArgsCheck.notNull(deviceModel);

        // Null when the service is not available. Callers must then handle a null zone.
        FoundationService service = ((SongPal) SongPal.getContext()).notifyServiceConnected().getService();
        if (service == null) {
            SpLog.warn(logTag, "retrieveZone: service == null");
            return null;
        }
        // Zone models are looked up by device id. No model for this id yields null.
        ZoneModel zoneModel = service.getZoneModel(deviceModel.getDevice().getId());
        if (zoneModel == null) {
            SpLog.info(logTag, "retrieveZone: zone model == null");
            return null;
        }
        List<Zone> zones = zoneModel.getZones();
        for (Zone zone : zones) {
            // Compared by identity, so only this exact DeviceModel instance matches, not an equal
            // copy.
            if (zone.getZoneDeviceModel() == deviceModel) {
                return zone;
            }
        }
        return null;
    }

}
