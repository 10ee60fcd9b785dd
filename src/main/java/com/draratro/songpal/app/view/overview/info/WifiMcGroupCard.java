package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;

/**
 * The card of a Wi-Fi multi-channel group (stereo pair or surround), shown under the group's name
 * with its master device.
 */
public class WifiMcGroupCard extends Card
{
    private final McGroup group;

    WifiMcGroupCard(DisplayCategory category, final McGroup group, final Device masterDevice,
                    final DevicePowerState powerState)
    {
        super(category, masterDevice, powerState, "");
        this.group = group;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (other == null || !(other instanceof WifiMcGroupCard)) return false;

        // Equality and hashCode both delegate to the McGroup: each group of a master has its card.
        WifiMcGroupCard otherCard = (WifiMcGroupCard) other;
        return group.equals(otherCard.getGroup());
    }

    @Override
    public int hashCode()
    {
        return group.hashCode();
    }

    public McGroup getGroup()
    {
        return group;
    }

    @Override
    public String getName()
    {
        return group.getName();
    }

    @Override
    public boolean canControl()
    {
        return true;
    }

    @Override
    public boolean hasSettings()
    {
        return true;
    }

    @Override
    public boolean isPaired()
    {
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        // Available unless powered OFF, as an offline (historical) group is built OFF.
        return powerState != DevicePowerState.OFF;
    }
}
