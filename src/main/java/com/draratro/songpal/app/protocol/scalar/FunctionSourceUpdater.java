/*
 * Copies functions reported by a device into the models of the device and of its zones, and marks
 * each target as supporting the SCALAR protocol.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.net.URI;
import java.util.List;

public class FunctionSourceUpdater {
    /**
     * A function with two or more URLs goes only to zones. The device gains SCALAR even when no
     * function qualifies, including when the list is empty.
     */
    public static void updateDeviceFunctions(DeviceModel deviceModel, List<Function> functions) {
        for (Function function : functions) {
            // Only functions with at most one URL belong to the device itself.
            if (function.getUrls().isEmpty() || function.getUrls().size() == 1) {
                deviceModel.getFunctions().addFunction(function);
            }
        }

        deviceModel.getFunctions().addProtocol(Protocol.SCALAR);
    }

    /**
     * A function is added to each zone whose URI appears among its URLs, so one function may land
     * in several zones. Zones without a scalar zone get neither functions nor the protocol.
     */
    public static void updateZoneFunctions(ZoneModel zoneModel, List<Function> functions) {
        for (Zone zone : zoneModel.getZones()) {
            if (zone.getScalarZone() == null) {
                continue;
            }

            final URI zoneURI = zone.getScalarZone().getUri();
            final Functions zoneFunctions = zone.getZoneDeviceModel().getFunctions();

            for (Function function : functions) {
                if (function.getUrls().contains(zoneURI)) {
                    zoneFunctions.addFunction(function);
                }
            }

            zoneFunctions.addProtocol(Protocol.SCALAR);
        }
    }
}
