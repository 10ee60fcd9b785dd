/*
 * Callbacks for a device added, with its DeviceId and Upnp object, or removed by DeviceId.
 */
package com.draratro.songpal.foundation.upnp;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.Upnp;

public interface UpnpHandler {
    void onDeviceAdded(DeviceId id, Upnp upnp);
    void onDeviceRemoved(DeviceId id);
}
