/*
 * Callbacks for devices added, with their UpnpUuid and DescriptionContent, or removed by UpnpUuid,
 * plus a notification on start.
 */
package com.draratro.songpal.foundation.upnp;

import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.device.DescriptionContent;

public interface DmsHandler {
    void onDeviceAdded(UpnpUuid id, DescriptionContent content);
    void onDeviceRemoved(UpnpUuid id);
    void onStart();
}
