/*
 * Describes the card of a Bluetooth broadcast or party connect group by its master device; it can
 * always be controlled, never has settings, is never paired, and counts as available in every
 * power state except OFF.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.foundation.Device;

/**
 * The card of a Bluetooth broadcast group or party connect (the category tells them apart), shown
 * with its master device's name.
 */
public class BtBcGroupCard extends Card
{
    BtBcGroupCard(DisplayCategory category, final Device masterDevice,
                  final DevicePowerState powerState, final String timestamp)
    {
        super(category, masterDevice, powerState, timestamp);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (other == null || !(other instanceof BtBcGroupCard)) return false;

        BtBcGroupCard otherCard = (BtBcGroupCard) other;
        // Equality needs both the same category and the same device id, so one master device shown
        // in two categories gives two distinct cards.
        return category == otherCard.getCategory() && deviceId.equals(otherCard.getDeviceId());
    }

    @Override
    public int hashCode()
    {
        // Hashing only the device id stays consistent with equals, because equal cards share an
        // id; cards of one master in different categories share a hash but are still unequal.
        return deviceId.hashCode();
    }

    @Override
    public String getName()
    {
        // The name comes from the master's capability through DeviceUtil, not from a group name.
        return DeviceUtil.getCapabilityName(capability);
    }

    @Override
    public boolean canControl()
    {
        return true;
    }

    @Override
    public boolean hasSettings()
    {
        return false;
    }

    @Override
    public boolean isPaired()
    {
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        return powerState != DevicePowerState.OFF;
    }
}
