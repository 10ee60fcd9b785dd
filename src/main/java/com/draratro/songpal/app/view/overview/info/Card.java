/*
 * Base model for one entry in the device overview list: a category plus the device identity,
 * capability, power state and display extras such as icon and meta text. Subclasses supply the
 * name, control, pairing and availability answers, and from those isOnline and getMetaStatus are
 * derived here. The category alone picks the list section and the group type. Power state, icon
 * and meta fields can change after construction; identity fields are final.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

public abstract class Card
{
    public enum MetaStatus
    {
        AVAILABLE,
        UNKNOWN,
        INVALID
    }

    protected final DeviceId deviceId;
    protected final Device device;
    protected DisplayCategory category;
    private FunctionIconInfo iconInfo;
    protected final Capability capability;
    protected DevicePowerState powerState;
    protected String timestamp;
    protected String metaText = "";
    /**
     * Null until setMetaStatus is called; read only through getMetaStatus.
     */
    MetaStatus metaStatus;

    /**
     * Creates a card with no device, id or capability, so getCapability returns null.
     */
    Card(DisplayCategory category)
    {
        this.category = category;

        this.deviceId = null;
        this.device = null;
        this.capability = null;
    }

    /**
     * Id and capability are read from the device once, here.
     */
    Card(DisplayCategory category, final Device device, final DevicePowerState powerState, final String timestamp)
    {
        this.category = category;
        this.deviceId = device.getId();
        this.device = device;
        this.capability = device.getCapability();
        this.powerState = powerState;
        this.timestamp = timestamp;
    }

    /**
     * For cards with no live Device, such as registry entries; getDevice then returns null.
     */
    Card(final DisplayCategory category, final DeviceId id, final Capability capability,
                 final DevicePowerState powerState, final String timestamp)
    {
        this.category = category;
        this.deviceId = id;
        this.device = null;
        this.capability = capability;
        this.powerState = powerState;
        this.timestamp = timestamp;
    }

    public DisplayCategory getCategory()
    {
        return category;
    }

    public Device getDevice()
    {
        return device;
    }

    public Capability getCapability()
    {
        return capability;
    }

    public DeviceId getDeviceId()
    {
        return deviceId;
    }

    public abstract String getName();

    public abstract boolean canControl();

    public abstract boolean hasSettings();

    public boolean isOnline()
    {
        // Online when either subclass check holds; for example, a paired card with no protocols is
        // still online.
        return isAvailable() || isPaired();
    }

    public abstract boolean isPaired();

    public abstract boolean isAvailable();

    public FunctionIconInfo getIconInfo()
    {
        return iconInfo;
    }

    public String getMetaText()
    {
        return metaText;
    }

    public DevicePowerState getPowerState()
    {
        return powerState;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public MetaStatus getMetaStatus()
    {
        // Offline cards always report INVALID, whatever status was set.
        return isOnline() ? metaStatus : MetaStatus.INVALID;
    }

    public SectionInfo getSectionInfo()
    {
        SectionInfo section = SectionInfo.UNKNOWN;

        // The default label is grouped with the online cases, so any category not listed, such as
        // BT_BC_GROUP, BT_PARTY_CONNECT or EMPTY_CARD, lands in NON_HISTORICAL.
        switch(category)
        {
            case ONLINE_SINGLE_DEVICE:
            case ONLINE_WIFI_MC_GROUP_SURROUND:
            case ONLINE_WIFI_MC_GROUP_STEREO:
            case ONLINE_DEVICE_IN_GROUP:
            case ONLINE_MR_GROUP:
            default:
            {
                section = SectionInfo.NON_HISTORICAL;
                break;
            }
            case THIS_MOBILE:
            {
                section = SectionInfo.MOBILE;
                break;
            }
            case NEED_SETUP:
            {
                section = SectionInfo.BLE;
                break;
            }
            case HISTORICAL_SINGLE_DEVICE:
            case HISTORICAL_DEVICE_IN_GROUP:
            case HISTORICAL_MR_GROUP:
            {
                section = SectionInfo.HISTORICAL;
                break;
            }
            // Historical Wi-Fi multi-channel groups share the MC section with the Bluetooth
            // groups, unlike their online counterparts.
            case HISTORICAL_WIFI_MC_GROUP_SURROUND:
            case HISTORICAL_WIFI_MC_GROUP_STEREO:
            case BT_MC_GROUP_STEREO:
            case BT_MC_GROUP_DOUBLE:
            case BT_STEREO_PAIR:
            {
                section = SectionInfo.MC;
                break;
            }
        }

        return section;
    }

    public UIGroupType getGroupType()
    {
        UIGroupType type = UIGroupType.SINGLE;
        // Categories not listed, including both online Wi-Fi multi-channel groups and BT_BC_GROUP,
        // keep the SINGLE default.
        switch(category)
        {
            case HISTORICAL_MR_GROUP:
            case ONLINE_MR_GROUP:
            {
                type = UIGroupType.GROUP_MR;
                break;
            }
            case HISTORICAL_WIFI_MC_GROUP_SURROUND:
            {
                type = UIGroupType.GROUP_MC_SURROUND;
                break;
            }
            case HISTORICAL_WIFI_MC_GROUP_STEREO:
            {
                type = UIGroupType.GROUP_MC_STEREO;
                break;
            }
            case BT_MC_GROUP_STEREO:
            {
                type = UIGroupType.GROUP_BTMC_STEREO;
                break;
            }
            case BT_MC_GROUP_DOUBLE:
            {
                type = UIGroupType.GROUP_BTMC_DOUBLE;
                break;
            }
            case BT_STEREO_PAIR:
            {
                type = UIGroupType.GROUP_BT_STEREO_PAIR;
                break;
            }
        }

        return type;
    }


    public void setIconInfo(FunctionIconInfo iconInfo)
    {
        this.iconInfo = iconInfo;
    }

    public void setMetaText(String metaText)
    {
        this.metaText = metaText;
    }

    /**
     * Despite the parameter's name, this sets the status enum, not the text.
     */
    public void setMetaStatus(final MetaStatus metaText)
    {
        this.metaStatus = metaText;
    }

    @Override
    public String toString()
    {
        // Debug text built from the subclass name plus category, timestamp and power state.
        return "name: " + getName() + ", " +
               "cate: " + getCategory() + ", " +
               "ts: " + getTimestamp()  + ", " +
               "pw: " + getPowerState();
    }

    /**
     * Lets the list refresh power without rebuilding the card; MrGroupCard.isAvailable reads this
     * field.
     */
    public void setPowerState(DevicePowerState state)
    {
        powerState = state;
    }
}
