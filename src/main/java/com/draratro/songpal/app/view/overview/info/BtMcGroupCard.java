/*
 * Card for a Bluetooth multi-channel group, built either from a BtMcGroup or from a plain name,
 * with the name formatted for that group status up front. Identity comes from the master device's
 * BleHash, not from the group, so a card of either kind can match a card of the other kind.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.device.BleHash;

public class BtMcGroupCard extends Card
{
    // True when the card was built from a group name instead of a BtMcGroup
    private final boolean byGroupName;
    private final String groupName;
    private final BtMcGroup group;

    BtMcGroupCard(DisplayCategory category, final BtMcGroup group,
                  final Device masterDevice, final DevicePowerState powerState)
    {
        // No timestamp is kept for this card, so an empty string is passed.
        super(category, masterDevice, powerState, "");
        this.group = group;
        this.groupName = DeviceUtil.formatNameForStatus(group.getMasterName(), DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL);
        byGroupName = false;
    }

    BtMcGroupCard(DisplayCategory category, final Device masterDevice,
                  final DevicePowerState powerState, final String groupName)
    {
        super(category, masterDevice, powerState, "");
        this.groupName = DeviceUtil.formatNameForStatus(groupName, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL);
        this.group = null;
        byGroupName = true;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (other == null || !(other instanceof BtMcGroupCard)) return false;

        BtMcGroupCard otherCard = (BtMcGroupCard) other;

        // Cards are equal when they share the same BleHash
        BleHash thisHash = getCapability().getBleHash();
        // A null hash never equals anything but the same instance, and hashCode then gives 0.
        return thisHash != null && thisHash.equals(otherCard.getCapability().getBleHash());
    }

    @Override
    public int hashCode() {
        BleHash hash = getCapability().getBleHash();
        return hash == null ? 0 : hash.hashCode();
    }

    public BtMcGroup getGroup()
    {
        return group;
    }

    @Override
    public boolean isOnline()
    {
        return true;
    }

    @Override
    public boolean canControl() {
        return true;
    }

    @Override
    public boolean hasSettings() {
        return false;
    }

    @Override
    public boolean isPaired() {
        // Only name-built cards report as paired; group-built ones report unpaired but still show
        // online.
        return byGroupName;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public MetaStatus getMetaStatus() {
        // INVALID regardless of online state, so setMetaStatus has no visible effect on this card.
        return MetaStatus.INVALID;
    }

    @Override
    public String getName()
    {
        return groupName;
    }
}
