/*
 * Card for a single device, whether live, recognised from the registry, a group member or awaiting
 * setup. Identity is loose: two cards match on device id or on the first UPnP UUID. Online and
 * meta answers depend first on the category and then fall back to Card's logic. Control and
 * settings come from the capability.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public class DeviceCard extends Card
{
    /**
     * Id of the group master, or null for a standalone device.
     */
    final DeviceId masterId;
    /**
     * The lower-cased BLE address for setup cards built by the factory; null otherwise.
     */
    private final String deviceName;

    DeviceCard(DisplayCategory category, Device device, DevicePowerState powerState, String timestamp, DeviceId masterId)
    {
        this(category, device, powerState, timestamp, masterId, null);
    }

    DeviceCard(DisplayCategory category, Device device, DevicePowerState powerState, String timestamp, DeviceId masterId, String deviceName)
    {
        super(category, device, powerState, timestamp);
        this.masterId = masterId;
        this.deviceName = deviceName;
    }

    DeviceCard(DisplayCategory category, DeviceId id, Capability cap, DevicePowerState powerState, String timestamp, DeviceId masterId)
    {
        super(category, id, cap, powerState, timestamp);
        this.masterId = masterId;
        this.deviceName = null;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        if (!(other instanceof DeviceCard)) return false;

        DeviceCard otherEntry = (DeviceCard) other;

        // Equal when the device id or the first UPnP UUID matches
        if (otherEntry.deviceId.equals(deviceId))
        {
            return true;
        }

        // The UUID check runs only when both capabilities have one; if either is missing, the
        // cards are unequal unless their ids matched.
        if (otherEntry.getCapability().getFirstUpnpUuid() != null && getCapability().getFirstUpnpUuid() != null)
        {
            return otherEntry.getCapability().getFirstUpnpUuid()
                    .equals(getCapability().getFirstUpnpUuid());
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Constant, since equals matches on either the device id or the first UPnP UUID
        return DeviceCard.class.hashCode();
    }

    @Override
    public boolean canControl()
    {
        return DeviceUtil.isCompatibleCapability(capability);
    }

    @Override
    public boolean hasSettings()
    {
        return DeviceUtil.isStreamingCapable(capability);
    }

    @Override
    public MetaStatus getMetaStatus()
    {
        MetaStatus newMetaStatus;

        // Group-member and setup cards never show meta status, even though isOnline reports them
        // online.
        switch (category)
        {
            case NEED_SETUP:
            case HISTORICAL_DEVICE_IN_GROUP:
            case ONLINE_DEVICE_IN_GROUP:
            {
                newMetaStatus = MetaStatus.INVALID;
                break;
            }
            default:
            {
                newMetaStatus = super.getMetaStatus();
                break;
            }
        }

        return newMetaStatus;
    }

    @Override
    public String getName()
    {
        // The name always comes from the capability, not from deviceName or the registry name.
        return DeviceUtil.getCapabilityName(capability);
    }

    @Override
    public boolean isOnline()
    {
        boolean isOnline;

        // These categories count as online without checking pairing or protocols, so a setup card
        // with no Device still reads as online.
        switch (category)
        {
            case NEED_SETUP:
            case HISTORICAL_DEVICE_IN_GROUP:
            case ONLINE_DEVICE_IN_GROUP:
            case THIS_MOBILE:
            {
                isOnline = true;
                break;
            }
            default:
            {
                isOnline = super.isOnline();
                break;
            }
        }

        return isOnline;
    }

    @Override
    public boolean isPaired()
    {
        // Registry-built cards have no Device, so this check and isAvailable both return false for
        // them.
        return device != null && DeviceUtil.isPaired(device);
    }

    @Override
    public boolean isAvailable()
    {
        return device != null && device.hasProtocols();
    }

    public DeviceId getMasterId() {
        return masterId;
    }

    @Override
    public String toString()
    {
        return super.toString() + ", " +
               "masterId: " + masterId;
    }
}
