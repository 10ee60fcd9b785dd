/*
 * Static builders that turn device models, registry entries and group objects into the right Card
 * subclass. Each builder chooses a DisplayCategory from the input's state. It then reads the power
 * state from the model's power manager or fixes it to ON or OFF, and passes the result to a
 * package-private constructor.
 */
package com.draratro.songpal.app.view.overview.info;

import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.MrGroupRegistry;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.group.BtMtGroupType;

import java.util.HashMap;
import java.util.Locale;

public class CardFactory
{
    public static BtBcGroupCard createBtBcGroupCard(final DeviceModel masterDevice)
    {
        return new BtBcGroupCard(DisplayCategory.BT_BC_GROUP,
                masterDevice.getDevice(), masterDevice.getPowerManager().getPowerState(), "");
    }

    public static BtMcGroupCard createBtMcGroupCardFromModel(final BtMcGroupModel group)
    {
        // STEREO if the group info is known and its sound mode is not DOUBLE,
        // otherwise DOUBLE
        DisplayCategory category = (group.getGroupInfo() != null && group.getGroupInfo().getUiSoundMode() != BtMcGroupInfo.UiSoundMode.DOUBLE) ? DisplayCategory.BT_MC_GROUP_STEREO : DisplayCategory.BT_MC_GROUP_DOUBLE;
        // UI determination for stereo pair
        category = (DeviceUtil.isTandemPlusCapable(group.getDeviceModel())) ? DisplayCategory.BT_STEREO_PAIR : category;
        // The master's model name is passed as the group name, which the card formats for display;
        // for example, null group info gives BT_MC_GROUP_DOUBLE unless the master is tandem-plus
        // capable, which gives BT_STEREO_PAIR.
        DeviceModel master = group.getDeviceModel();
        return new BtMcGroupCard(category, master.getDevice(), master.getPowerManager().getPowerState(), DeviceUtil.getModelName(master));
    }

    public static BtMcGroupCard createBtMcGroupCard(final BtMcGroup group, final DeviceModel device)
    {
        // DOUBLE if the group type is DOUBLE, otherwise STEREO;
        // a stereo pair master overrides both
        DisplayCategory category = (group.getGroupType() == BtMtGroupType.DOUBLE) ? DisplayCategory.BT_MC_GROUP_DOUBLE : DisplayCategory.BT_MC_GROUP_STEREO;
        // UI determination for stereo pair
        category = (DeviceUtil.isTandemPlusCapable(device)) ? DisplayCategory.BT_STEREO_PAIR : category;
        // The group object is kept on the card, so getGroup returns it and isPaired is false.
        return new BtMcGroupCard(category, group, device.getDevice(), device.getPowerManager().getPowerState());
    }

    /**
     * Same as createBtBcGroupCard except for the BT_PARTY_CONNECT category.
     */
    public static BtBcGroupCard createPartyConnectCard(final DeviceModel masterDevice)
    {
        return new BtBcGroupCard(DisplayCategory.BT_PARTY_CONNECT,
                masterDevice.getDevice(), masterDevice.getPowerManager().getPowerState(), "");
    }

    /**
     * Checks run in a fixed order: mobile first, then setup needed, then registry recognition,
     * then online; a mobile device that also needs setup is therefore shown as THIS_MOBILE.
     */
    public static DeviceCard createDeviceCard(DeviceModel device, DeviceRegistry deviceRegistry, DeviceId masterId)
    {
        DisplayCategory category;
        String name = "";
        String bleName = null;

        if (device.isMobileDevice())
        {
            category = DisplayCategory.THIS_MOBILE;
        }
        else if (device.isSetupNeeded())
        {
            category = DisplayCategory.NEED_SETUP;
            BleDevice bleDevice = device.getDevice().getBleDevice();
            if (bleDevice != null)
            {
                // The BLE address is lower-cased with a fixed locale so the text does not change
                // with the user's language; it is stored as the card's deviceName.
                bleName = bleDevice.getAddress().toLowerCase(Locale.ENGLISH);
            }
        }
        else if (deviceRegistry.isRecognized(device.getDevice().getId()))
        {
            // A non-null masterId marks the device as a group member; for example, a recognised
            // speaker in a group becomes HISTORICAL_DEVICE_IN_GROUP.
            category = masterId != null
                    ? DisplayCategory.HISTORICAL_DEVICE_IN_GROUP : DisplayCategory.HISTORICAL_SINGLE_DEVICE;
            // The registry's recognition name is passed in the timestamp argument, so getTimestamp
            // returns it.
            name = deviceRegistry.getRecognitionName(device.getDevice().getId());
        }
        else
        {
            category = masterId != null
                    ? DisplayCategory.ONLINE_DEVICE_IN_GROUP : DisplayCategory.ONLINE_SINGLE_DEVICE;
        }

        return new DeviceCard(category, device.getDevice(), device.getPowerManager().getPowerState(), name, masterId, bleName);
    }

    /**
     * Entry-based variant: there are no mobile or group cases, the need for pairing takes the
     * place of the need for setup, and masterId is always null.
     */
    public static DeviceCard createDeviceCardFromEntry(DeviceEntry entry, DeviceRegistry deviceRegistry)
    {
        DisplayCategory category;
        String name = "";
        String bleName = null;

        Device device = TobDeviceUtil.getDevice(entry);
        boolean isPairingRequired = TobDeviceUtil.isPairingRequired(entry);

        if (isPairingRequired)
        {
            category = DisplayCategory.NEED_SETUP;
            BleDevice bleDevice = device.getBleDevice();
            if (bleDevice != null)
            {
                bleName = bleDevice.getAddress().toLowerCase(Locale.ENGLISH);
            }
        }
        else if (deviceRegistry.isRecognized(device.getId()))
        {
            category = DisplayCategory.HISTORICAL_SINGLE_DEVICE;
            name = deviceRegistry.getRecognitionName(device.getId());
        }
        else
        {
            category = DisplayCategory.ONLINE_SINGLE_DEVICE;
        }

        // Power is derived from the entry against the scanned and registered BLE hash sets instead
        // of a power manager.
        DevicePowerState powerState = TobDeviceUtil.getPowerState(entry, deviceRegistry.getScannedBleHashes(), deviceRegistry.getRegisteredBleHashes());
        return new DeviceCard(category, device, powerState, name, null, bleName);
    }

    public static EmptyCard createEmptyCard()
    {
        return new EmptyCard();
    }

    /**
     * Builds a card without a Device, so isPaired and isAvailable are false; power is fixed to ON.
     */
    public static DeviceCard createOnlineDeviceInGroupCard(DeviceId deviceId, Capability cap, DeviceId masterId)
    {
        return new DeviceCard(DisplayCategory.ONLINE_DEVICE_IN_GROUP, deviceId, cap,
                DevicePowerState.ON, "", masterId);
    }

    public static DeviceCard createHistoricalDeviceInGroupCard(DeviceId deviceId, DeviceRegistry deviceRegistry, DeviceId masterId)
    {
        DisplayCategory category = masterId != null
                ? DisplayCategory.HISTORICAL_DEVICE_IN_GROUP : DisplayCategory.HISTORICAL_SINGLE_DEVICE;
        // Capability and name both come from the registry; power is fixed to OFF.
        return new DeviceCard(category, deviceId, deviceRegistry.getCapability(deviceId),
                DevicePowerState.OFF, deviceRegistry.getRecognitionName(deviceId), masterId);
    }

    public static MrGroupCard createMrGroupCardFromRegistry(MrGroup group, MrGroupRegistry mrRegistry)
    {
        // Only the master's capability is used; if the map has no entry for masterId, the card
        // gets a null capability.
        HashMap<DeviceId, Capability> caps = mrRegistry.buildCapabilityMap(group);
        return new MrGroupCard(DisplayCategory.HISTORICAL_MR_GROUP, group, caps.get(group.masterId));
    }

    public static DeviceCard createHistoricalDeviceCard(DeviceId id, DeviceRegistry deviceRegistry)
    {
        // Always uses HISTORICAL_DEVICE_IN_GROUP with a null masterId and OFF power.
        return new DeviceCard(DisplayCategory.HISTORICAL_DEVICE_IN_GROUP,
                id, deviceRegistry.getCapability(id),
                DevicePowerState.OFF, deviceRegistry.getRecognitionName(id), null);
    }

    public static MrGroupCard createMrGroupCard(final boolean isHistorical,
                                     final MrGroup group,
                                     final DeviceModel masterDevice,
                                     final DeviceRegistry deviceRegistry)
    {
        // The caller decides historical versus online; power still comes from the master's
        // manager.
        DisplayCategory category = isHistorical
                ? DisplayCategory.HISTORICAL_MR_GROUP : DisplayCategory.ONLINE_MR_GROUP;

        return new MrGroupCard(category, group, masterDevice.getDevice(), masterDevice.getPowerManager().getPowerState());
    }

    public static WifiMcGroupCard createWifiMcGroupCard(
            final DisplayCategory category,
            final McGroup group,
            final DeviceModel masterDevice,
            final boolean isOnline)
    {
        // An offline group is shown as OFF regardless of the master's reported power.
        DevicePowerState powerState = isOnline
                ? masterDevice.getPowerManager().getPowerState() : DevicePowerState.OFF;

        return new WifiMcGroupCard(category, group,  masterDevice.getDevice(), powerState);
    }

    public static DeviceCard createHistoricalDeviceCardFromModel(DeviceModel model)
    {
        // Keeps the model's live power state but no name, master id or BLE name.
        return new DeviceCard(DisplayCategory.HISTORICAL_DEVICE_IN_GROUP,
                model.getDevice(), model.getPowerManager().getPowerState(),"", null);
    }
}
