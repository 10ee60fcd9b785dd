/*
 * Accepts a discovered device only when the device class in its description is one of those given
 * at construction; DEFAULT admits media renderers and basic devices.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.foundation.upnp.UpnpAcceptanceFilter;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.upnp.device.DeviceType;

import java.util.EnumSet;
import java.util.Set;

/**
 * Device Filter for UPnP Discovery
 */
public class UpnpDeviceFilter implements UpnpAcceptanceFilter {
    public static final UpnpDeviceFilter DEFAULT = new UpnpDeviceFilter(DeviceType.DeviceClass.MEDIA_RENDERER, DeviceType.DeviceClass.BASIC);
    /**
     * Being an EnumSet, repeated classes collapse, and an empty argument list gives a filter that
     * accepts nothing.
     */
    private final Set<DeviceType.DeviceClass> deviceClasses = EnumSet.noneOf(DeviceType.DeviceClass.class);

    public UpnpDeviceFilter(DeviceType.DeviceClass... dcs) {
        for (DeviceType.DeviceClass dc : dcs) {
            deviceClasses.add(dc);
        }
    }

    @Override
    public boolean accepts(final DescriptionContent descriptionContent) {
        final DeviceType.DeviceClass deviceClass = descriptionContent.deviceType.deviceClass;
        return deviceClasses.contains(deviceClass);
    }
}
