package com.draratro.songpal.app.util;

import android.companion.AssociationInfo;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.os.Build;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class to access device information
 */
public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * Each value selects one format string in formatNameForStatus.
     */
    public enum DeviceGroupStatus {
        /**
         * Device is playing as Wi-Fi Multi-room
         */
        WIFI_MULTIROOM,

        /**
         * Device is playing as Wi-Fi Surround
         */
        WIFI_SURROUND,

        /**
         * Device is playing as Wi-Fi Stereo
         */
        WIFI_STEREO,

        /**
         * Device is playing as BT Multi-channel
         */
        BT_MULTI_CHANNEL,

        /**
         * Device is playing as BT Wireless Party Chain (Broadcast)
         */
        BT_BROADCAST,

        /**
         * Device is playing as one of BT Party Connect modes
         */
        BT_PARTY_CONNECT,
    }

    /**
     * Return the UPnP friendly name for the given {@link DeviceModel}
     *
     * @param deviceModel
     * @return friendly name of the UPnP device, or empty string if none is set
     */
    public static String getUpnpDeviceName(DeviceModel deviceModel) {
        // Only a null model is guarded; the model's device is used without a null check, so it
        // must be non-null.
        if (deviceModel == null) {
            SpLog.warn(TAG, "DeviceModel is null. returns empty string");
            return "";
        }
        Device device = deviceModel.getDevice();
        Upnp upnp = device.getUpnp();
        if (upnp == null) {
            SpLog.warn(TAG, "Upnp is null. returns empty string");
            return "";
        }
        return upnp.getDescription().friendlyName;
    }

    /**
     * Return the display name for the given DeviceModel and group status
     *
     * @param deviceModel
     * @param status
     * @return display name of the device, or empty string
     */
    public static String getDisplayNameForModel(final DeviceModel deviceModel, final DeviceGroupStatus status) {
        // Retrieve device version name
        String name = deviceModel.getDeviceVersion();

        // Verify that the name is present,
        if (!TextUtils.isEmpty(name)) {
            // Name is present, formats the string
            return formatNameForStatus(name, status);
        }

        // Name is not present, returns empty
        return "";
    }

    /**
     * Return the display name for the given Device and group status
     *
     * @param device
     * @param status
     * @return display name of the device, or empty string
     */
    public static String getDisplayNameForDevice(Device device, DeviceGroupStatus status) {
        // Retrieve device name
        String name = getDeviceName(device);

        // Verify that the name is present,
        if (!TextUtils.isEmpty(name)) {
            // Name is present, formats the string
            return formatNameForStatus(name, status);
        }

        // Name is not present, returns empty
        return "";
    }

    /**
     * Return the display name for the given Capability and group status
     *
     * @param capability
     * @param status
     * @return display name of the device, or empty string
     */
    public static String getDisplayNameForCapability(Capability capability, DeviceGroupStatus status) {
        // Retrieve device name
        String name = getCapabilityName(capability);

        // Verify that the name is present,
        if (!TextUtils.isEmpty(name)) {
            // Name is present, formats the string
            return formatNameForStatus(name, status);
        }

        // Name is not present, returns empty
        return "";
    }

    /**
     * Format the device name
     *
     * @param name
     * @param status
     * @return
     */
    public static String formatNameForStatus(String name, DeviceGroupStatus status) {
        // Switching on a null status throws NullPointerException, so status must be non-null. Any
        // value not listed below returns the name unchanged.
        switch (status) {
            case WIFI_STEREO:
                return SongPal.getContext().getString(R.string.stereo_n, name);
            case WIFI_MULTIROOM:
                return SongPal.getContext().getString(R.string.multiroom_n, name);
            case WIFI_SURROUND:
                return SongPal.getContext().getString(R.string.sub_woofer_n, name);
            case BT_MULTI_CHANNEL:
                return SongPal.getContext().getString(R.string.channel_n, name);
            case BT_BROADCAST:
                return SongPal.getContext().getString(R.string.party_chain_main_n, name);
            case BT_PARTY_CONNECT:
                return SongPal.getContext().getString(R.string.party_connect_n, name);
            default:
                return name;
        }
    }

    /**
     * Builds the group name from the Tandem party features. Wireless Party Chain is checked first,
     * so a device reporting both it and Party Connect gets the BT_BROADCAST format. With no
     * Tandem, or neither feature, the plain model name is returned. A null model yields "" because
     * getModelName returns "" and the Tandem checks are never reached.
     */
    public static String getGroupDisplayName(DeviceModel deviceModel) {
        String name = getModelName(deviceModel);

        if (!TextUtils.isEmpty(name)) {
            if (deviceModel.getDevice().getTandem() != null) {
                if (deviceModel.getDevice().getTandem().getCapability().isWirelessPartyChain()) {
                    return formatNameForStatus(name, DeviceGroupStatus.BT_BROADCAST);
                } else if (deviceModel.getDevice().getTandem().getCapability().isBtPartyConnect() || deviceModel.getDevice().getTandem().getCapability().isBtPartyConnectNonEditable()) {
                    return formatNameForStatus(name, DeviceGroupStatus.BT_PARTY_CONNECT);
                }
                return name;
            }
            return name;
        }
        // Name is not present, returns empty
        return "";
    }

    /**
     * Return the human-readable model name for the given {@link DeviceModel}.
     *
     * @param deviceModel
     * @return human-readable model name for physically attached device, or empty string
     */
    public static String getModelName(DeviceModel deviceModel) {
        if (deviceModel == null) {
            SpLog.warn(TAG, "DeviceModel is null. returns empty string");
            return "";
        }
        Device device = deviceModel.getDevice();
        return getDeviceName(device);
    }

    /**
     * Return the human-readable model name for the given {@link Device}.
     *
     * @param device
     * @return human-readable model name, or empty string
     */
    public static String getDeviceName(Device device) {
        if (device == null) {
            SpLog.warn(TAG, "Device is null. returns empty string");
            return "";
        }
        Capability capability = device.getCapability();
        return getCapabilityName(capability);
    }

    /**
     * Return the human-readable model name for the given {@link Capability}.
     *
     * @param capability
     * @return human-readable model name, or vendor name, or empty string
     */
    public static String getCapabilityName(Capability capability) {
        if (capability == null) {
            SpLog.warn(TAG, "Capability is null. returns empty string");
            return "";
        }
        // Fallback order is model name, then model series, then vendor name, then "". The first
        // non-empty value wins.
        String modelName = capability.getModelName();
        if (TextUtils.isEmpty(modelName) == false) {
            return modelName;
        } else {
            String modelSeries = capability.getModelSeries();
            if (TextUtils.isEmpty(modelSeries) == false) {
                return modelSeries;
            } else {
                String vendorName = capability.getVendorName();
                if (TextUtils.isEmpty(vendorName) == false) {
                    return vendorName;
                }
                SpLog.warn(TAG, "No name detected. returns empty string");
                return "";
            }
        }
    }

    /**
     * A null Tandem, or a transport not listed in the switch, maps to Protocol.UNKNOWN.
     */
    public static Protocol toProtocol(Tandem tandem) {
        if (tandem != null) {
            switch (tandem.getTransport()) {
                case SPP:
                    return Protocol.TANDEM_BT;
                case BLE:
                    return Protocol.TANDEM_BLE;
                case IP:
                    return Protocol.TANDEM_IP;
            }
        }
        return Protocol.UNKNOWN;
    }

    /**
     * MC_BT, MC_BLE or TANDEM_BLE makes a capability compatible regardless of the model lists
     * below. The capability must be non-null.
     */
    public static boolean isCompatibleCapability(Capability capability) {

        if (capability.hasProtocol(Protocol.MC_BT) || capability.hasProtocol(Protocol.MC_BLE)) {
            return true;
        }

        if (capability.hasProtocol(Protocol.TANDEM_BLE)) {
            return true;
        }

        // Otherwise there must be at least one Bluetooth address, and the vendor name must appear
        // in neither legacy list. The lists are compared against the vendor name, not the model
        // name.
        return !capability.getBdAddresses().isEmpty() && !isScalarLegacyModel(capability)
                && !legacyModelList.contains(capability.getVendorName());
    }

    /**
     * Check the availability of the device
     *
     * @param device Target device
     * @return true if device is available
     */
    public static boolean isDeviceAvailable(Device device) {
        return device.hasProtocols();
    }

    public static boolean isDeviceReady(Device device) {
        return device.getCapability().isReady();
    }

    /**
     * Check whether Bluetooth Tandem feature is supported on the device
     *
     * @param device
     * @return true if Bluetooth Tandem is supported on the device
     */
    public static boolean isTandemCapable(DeviceModel device) {
        if (device == null) {
            return false;
        }
        return isTandemCapableDevice(device.getDevice());
    }

    /**
     * Both the sound field flag and the BT MC group flag are required. A missing device or Tandem
     * gives false.
     */
    private static boolean isTandemCapableDevice(Device device) {
        if (device == null) {
            return false;
        }
        Tandem tandem = device.getTandem();
        if (tandem == null) {
            return false;
        }
        com.draratro.songpal.tandemfamily.tandem.Capability capability = tandem.getCapability();

        return capability.supportsSoundField
                && capability.isBtMcGroup();
    }

    /**
     * True for the main device of a Bluetooth multi-channel group: its advertised group status is
     * BT_MULTICHANNEL and it is the active one, which BtMcGroup takes as the group's master.
     */
    public static boolean isBtMcGroup(DeviceModel deviceModel) {
        BleCapability bleCapability = getBleCapability(deviceModel);
        return bleCapability != null
                && bleCapability.getGroupStatus() == MergedGroupStatus.BT_MULTICHANNEL
                && bleCapability.getActive();
    }

    /**
     * True for the other devices of a Bluetooth multi-channel group (not the active one).
     */
    public static boolean isBtMcGroupMember(DeviceModel deviceModel) {
        BleCapability bleCapability = getBleCapability(deviceModel);
        return bleCapability != null
                && bleCapability.getGroupStatus() == MergedGroupStatus.BT_MULTICHANNEL
                && !bleCapability.getActive();
    }

    private static BleCapability getBleCapability(DeviceModel deviceModel) {
        if (deviceModel == null) {
            return null;
        }
        return deviceModel.getDevice().getCapability().getBleCapability();
    }

    /**
     * True when one of the device's Bluetooth addresses is paired (bonded) with the phone.
     */
    public static boolean isPaired(Device device) {
        for (BdAddress address : device.getCapability().getBdAddresses()) {
            if (BtUtil.isBonded(address.formatColon())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when one of the app's companion-device associations has the MAC address of one of the
     * device's Bluetooth addresses (compared case-insensitively, as BluetoothControl does).
     * Associations are listed from API level 33 on; below that this gives false.
     */
    public static boolean hasCdmAssociation(Device device) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        CompanionDeviceManager cdm = (CompanionDeviceManager) SongPal.getContext().getSystemService(Context.COMPANION_DEVICE_SERVICE);
        if (cdm == null) {
            return false;
        }
        for (AssociationInfo association : cdm.getMyAssociations()) {
            if (association.getDeviceMacAddress() == null) {
                continue;
            }
            String mac = association.getDeviceMacAddress().toString();
            for (BdAddress address : device.getCapability().getBdAddresses()) {
                if (mac.equalsIgnoreCase(address.format(':'))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTandemPlusCapable(DeviceModel device) {
        if (device == null) {
            return false;
        }
        return isTandemPlusDevice(device.getDevice());
    }

    /**
     * Either stereo-pair flag is enough. A missing device or Tandem gives false.
     */
    private static boolean isTandemPlusDevice(Device device) {
        if (device != null) {
            Tandem tandem = device.getTandem();
            if (tandem != null) {
                com.draratro.songpal.tandemfamily.tandem.Capability capability = tandem.getCapability();
                return capability.isBtStereoPair()
                        || capability.isBtStereoPairNonEditable();
            }
        }
        return false;
    }

    /**
     * Scalar, Tandem over IP, or at least one MAC address is enough. The capability must be
     * non-null.
     */
    public static boolean isStreamingCapable(Capability capability) {
        if (capability.hasProtocol(Protocol.SCALAR)) {
            return true;
        }

        if (capability.hasProtocol(Protocol.TANDEM_IP)) {
            return true;
        }

        return !capability.getMacAddresses().isEmpty();
    }

    /**
     * Models that are not treated as compatible by their Bluetooth addresses alone.
     */
    private static final List<String> legacyModelList = new ArrayList<String>() {
        {
            // Entries are matched exactly and case-sensitively against the vendor name in
            // isCompatibleCapability.
            add("SRS-XB402G");
            add("SRS-XB402M");
            add("HT-A7000");
            add("HT-A9");
            add("HT-A5000");
            add("HT-A3000");
            add("HT-A5000M");
            add("STR-AZ3000ES");
            add("STR-AZ5000ES");
            add("STR-AZ7000ES");
            add("STR-AZ1000ES");
            add("STR-AN1000");
            add("TA-AN1000");
        }
    };

    /**
     * Scalar capable legacy models.
     */
    private static final Set<String> scalarModelSet = new HashSet<String>() {
        {
            // Matched exactly against the vendor name, and only for capabilities that also have
            // the Scalar protocol.
            add("BDV-N9200WL");
            add("BDV-N9200W");
            add("BDV-N7200WL");
            add("BDV-N7200W");
            add("BDV-NF7220");
            add("BDV-N5200W");
            add("HT-IV300");
        }
    };

    /**
     * Check Scalar legacy models by vendor name
     *
     * @param capability
     * @return true if the device supports Scalar and is one of the Scalar legacy models.
     */
    private static boolean isScalarLegacyModel(Capability capability) {
        // Both conditions must hold, so a listed vendor name without Scalar is not treated as
        // legacy here.
        return capability.hasProtocol(Protocol.SCALAR)
                && scalarModelSet.contains(capability.getVendorName());
    }

    /**
     * Compares the vendor name, not the model name. A null vendor name gives false. The set is
     * rebuilt on every call.
     */
    public static boolean isXbSeriesSpeaker(Device device) {
        String modelName = device.getCapability().getVendorName();
        if (modelName == null) {
            return false;
        }
        return new HashSet<String>() {
            {
                add("SRS-XB41");
                add("SRS-XB31");
                add("SRS-XB21");
            }
        }.contains(modelName);
    }

    /**
     * Both the model info and the protocol version bound must hold. A device without Tandem is
     * never a head unit.
     */
    public static boolean isAudioHeadUnit(Device device) {
        if (device.getTandem() != null) {
            com.draratro.songpal.tandemfamily.tandem.Capability capability = device.getTandem().getCapability();
            return capability.modelInfo == ModelInfo.AUDIO_HEAD_UNIT && capability.protocolVersion <= 0x5000;
        }
        return false;
    }

    public static boolean isGtkOrSrsXbSpeaker(Device device) {
        String modelName = device.getCapability().getVendorName();
        // Required because switching on a null String throws NullPointerException.
        if (modelName == null) {
            return false;
        }
        switch (modelName) {
            case "SRS-XB20":
            case "SRS-XB30":
            case "SRS-XB40":
            case "SRS-XB60":
            case "GTK-XB60":
            case "GTK-XB90":
                return true;
            default:
                return false;
        }
    }

    /**
     * A null capability gives false. Both LE_AUDIO and A2DP_OR_LE_AUDIO count as LE Audio support.
     */
    public static boolean supportsLeAudio(BleCapability bleCapability) {
        if (bleCapability == null) {
            return false;
        }
        switch (bleCapability.getPrimaryStreamType()) {
            case LE_AUDIO:
            case A2DP_OR_LE_AUDIO:
                return true;
            default:
                return false;
        }
    }
}
