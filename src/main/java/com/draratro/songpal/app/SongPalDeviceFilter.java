/*
 * Accept filter for discovered devices. It first rejects any device whose capability vendor name
 * is on the excluded model list, then requires at least one protocol handle.
 */
package com.draratro.songpal.app;

import com.draratro.songpal.app.util.ExcludedDeviceUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.device.DeviceAcceptanceFilter;

import java.util.List;

public class SongPalDeviceFilter implements DeviceAcceptanceFilter {

    /**
     * The vendor name is compared against the excluded model list. A null vendor name is never
     * excluded.
     */
    private boolean isExcluded(Device device) {
        String modelName = device.getCapability().getVendorName();
        List<String> excludedDevices = ExcludedDeviceUtil.getExcludedModels();

        return modelName != null && excludedDevices.contains(modelName);
    }


    @Override
    public boolean accept(Device device) {
        if (isExcluded(device)) {
            return false;
        }
        // Accepts only devices reachable through at least one of Tandem, Scalar, DLNA, BLE or MC.
        return    (device.getTandem() != null)
               || (device.getScalar() != null)
               || (device.getUpnp() != null)
               || (device.getBleDevice() != null)
               || (device.getMc() != null);
    }
}
