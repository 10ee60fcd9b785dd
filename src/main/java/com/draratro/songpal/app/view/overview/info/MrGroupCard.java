/*
 * Card for a multi-room group, built either from a live master device or from stored registry
 * data. Identity is the MrGroup itself, and the group's description fills the timestamp slot.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.Capability;

public class MrGroupCard extends Card
{
    private final MrGroup group;

    MrGroupCard(DisplayCategory category, MrGroup group, Capability capability)
    {
        // Registry-built groups start OFF, so isAvailable and isOnline are false and getMetaStatus
        // returns INVALID.
        super(category, group.masterId, capability, DevicePowerState.OFF, group.description);
        this.group = group;
    }

    MrGroupCard(DisplayCategory category, MrGroup group, Device masterDevice,
                DevicePowerState powerState)
    {
        super(category, masterDevice, powerState, group.description);

        this.group = group;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (other == null || !(other instanceof MrGroupCard)) return false;

        MrGroupCard otherEntry = (MrGroupCard) other;

        return group.equals(otherEntry.getGroup());
    }

    @Override
    public int hashCode() {
        return group.hashCode();
    }

    public MrGroup getGroup()
    {
        return group;
    }

    @Override
    public String getName()
    {
        return group.groupName;
    }

    @Override
    public boolean canControl()
    {
        // Groups are never directly controllable but always offer settings.
        return false;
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
    public boolean isAvailable() {
        // Any state other than OFF counts as available; setPowerState can change this later.
        return powerState != DevicePowerState.OFF;
    }
}
