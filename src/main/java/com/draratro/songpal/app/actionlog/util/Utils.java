/*
 * Builds the action-log records that describe devices, device groups, played music and the phone's
 * own hardware. The public create methods assemble service-info, music-meta and MDC content
 * objects through chained setters. Each device field comes from a private lookup that tries
 * several sources in a fixed order: the device Capability first, then the UPnP description, Scalar
 * or Tandem data. A lookup returns null when no source has a non-empty value. Group builders
 * resolve members through the Foundation device registry and put the master before the other
 * members. Hardware facts for the MDC record are read from the application instance on first use
 * and kept in static fields for later calls.
 */
package com.draratro.songpal.app.actionlog.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.format.content.SongPalMDCContentInfo;
import com.draratro.songpal.app.actionlog.format.content.SongPalMusicMetaContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.BtBroadcastGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.BtMultiChannelGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.MultiChannelGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.MultiRoomGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.PartyConnectGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.StereoPairGroupDevice;
import com.draratro.songpal.app.j2objc.actionlog.param.AlBtMcGroupInfo;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * ActionLog Utilities
 */
public class Utils {
    private static final String TAG = "actionlog.Utils";

    /**
     * Cached answers to feature queries. Null means the feature has not been asked yet. The first
     * call stores the answer, and it is reused for the rest of the process.
     */
    private static Boolean hasNfc = null;
    private static Boolean hasNonQwertyKeyboard = null;

    /**
     * Lazily filled caches for the sensor flags, the screen size and the display metrics. Each is
     * set on the first call of its getter and is never cleared afterwards.
     */
    private static Boolean hasAccelerometer = null;
    private static Boolean hasGyroscope = null;
    private static Point screenSize = null;
    private static DisplayMetrics displayMetrics = null;

    /**
     * Where the master or a member sits inside a Wi-Fi multi-channel group. Each constant carries
     * the lowercase label that goes into the log's position field.
     */
    private enum McPosition {
        REAR("rear"),
        FRONT("front"),
        LEFT("left"),
        RIGHT("right"),
        UNKNOWN("unknown");

        private final String label;

        McPosition(String label) {
            this.label = label;
        }

        /**
         * Static accessor that lets the builders outside the enum read the private label. A null
         * position would throw NullPointerException here.
         */
        static String positionLabelOf(McPosition position) {
            return position.getLabel();
        }

        private String getLabel() {
            return label;
        }
    }

    /**
     * Fills every target-device field from a live Device, each through its fallback lookup. Unlike
     * createServiceInfoFromCapability, it also records the protocols of the live connections and
     * the multi-room and multi-channel flags as 1 or 0. The device and its capability must be
     * non-null, because several lookups dereference them directly.
     */
    public static SongPalServiceInfo createServiceInfoFromDevice(Device device) {
        return new SongPalServiceInfo()
                .setTargetDeviceName(deviceNameOfDevice(device))
                .setTargetDeviceModelName(modelOfDevice(device))
                .setTargetDeviceManufacturer(manufacturerOfDevice(device))
                .setTargetDeviceSoftwareVersion(softwareVersionOfDevice(device))
                .setTargetDeviceUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device))
                .setTargetDeviceBluetoothAddress(bluetoothAddressOfDevice(device))
                .setTargetDeviceBluetoothHashValue(bleHashOfDevice(device))
                .setTargetDeviceConnectedProtocols(protocolsOf(device))
                .setTargetDeviceIsMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setTargetDeviceIsMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)));
    }

    /**
     * True only when the device has a UPnP description and its UPnP side reports group support. A
     * missing layer gives false, not an exception.
     */
    private static boolean hasMusicMultiRoom(Device device) {
        if (hasUpnpDescription(device)) {
            return device.getUpnp().hasGroup();
        } else {
            return false;
        }
    }

    /**
     * Uses the same guard as hasMusicMultiRoom but reads multi-channel support instead. Without a
     * UPnP description the answer is false.
     */
    private static boolean hasWifiMultiChannel(Device device) {
        if (hasUpnpDescription(device)) {
            return device.getUpnp().hasMultiChannel();
        } else {
            return false;
        }
    }

    /**
     * Log fields store flags as integers: true becomes 1 and false becomes 0.
     */
    private static int booleanToInt(boolean x) {
        return x ? 1 : 0;
    }

    /**
     * Finds the current zone of a device through the logger's foundation service. Returns null
     * after logging when the service is not available (a warning) or the device has no zone model
     * (a debug message), so callers must handle null.
     */
    public static Zone retrieveTargetZone(DeviceId deviceId) {
        FoundationService service = LoggerWrapper.getFoundationService();
        if (service == null) {
            SpLog.warn(TAG, "retrieveTargetZone: service == null");
            return null;
        }

        ZoneModel zoneModel = service.getZoneModel(deviceId);
        if (zoneModel == null) {
            SpLog.debug(TAG, "retrieveTargetZone: zone model == null");
            return null;
        }

        return zoneModel.getCurrentZone();
    }

    /**
     * Returns null with a warning when the service is missing or the device has no device model.
     * Otherwise it returns the device model's player model, which can itself be null.
     */
    public static PlayerModel retrievePlayerModel(DeviceId deviceId) {
        FoundationService service = LoggerWrapper.getFoundationService();
        if (service == null) {
            SpLog.warn(TAG, "retrievePlayerModel: service == null");
            return null;
        }

        DeviceModel dModel = service.getDeviceModel(deviceId);
        if (dModel == null) {
            SpLog.warn(TAG, "retrievePlayerModel: dModel == null");
            return null;
        }

        return dModel.getPlayerModel();
    }

    /**
     * Fills the same target-device fields as createServiceInfoFromDevice, but from a Capability
     * alone. The software version is always null and the protocol list always empty, because both
     * capability lookups return fixed values. The multi-room and multi-channel flags are left
     * unset here.
     */
    public static SongPalServiceInfo createServiceInfoFromCapability(Capability capa) {
        return new SongPalServiceInfo()
                .setTargetDeviceName(deviceNameOfCapability(capa))
                .setTargetDeviceModelName(modelOfCapability(capa))
                .setTargetDeviceManufacturer(manufacturerOfCapability(capa))
                .setTargetDeviceSoftwareVersion(softwareVersionOfCapability(capa))
                .setTargetDeviceUuidOfDlnaMediaRenderer(mediaRendererUuidOf(capa))
                .setTargetDeviceBluetoothAddress(bluetoothAddressOf(capa))
                .setTargetDeviceBluetoothHashValue(bleHashOf(capa))
                .setTargetDeviceConnectedProtocols(protocolsOfCapability(capa));
    }

    /**
     * Name order: capability display name, capability model series, UPnP friendly name, Tandem
     * device name. Once a UPnP description exists, its friendly-name result is returned even when
     * it is null. Example: both capability names are empty and the description has an empty
     * friendlyName; the result is null and Tandem is never asked.
     */
    private static String deviceNameOfDevice(Device device) {
        String s = deviceNameOfCapability(device.getCapability());
        if (!TextUtils.isEmpty(s)) {
            return s;
        }

        if (hasUpnpDescription(device)) {
            return deviceNameOfUpnp(device.getUpnp().getDescriptionContent());
        }

        Tandem tandem = device.getTandem();
        if (tandem != null) {
            // A present Tandem must carry a capability, because it is dereferenced here. Only its
            // deviceName is checked for emptiness.
            s = tandem.getCapability().deviceName;
            if (!TextUtils.isEmpty(s)) {
                SpLog.debug(TAG, "deviceNameOf(device): returns btDeviceName from tandem capability");
                return s;
            }
        }

        SpLog.warn(TAG, "deviceNameOf(device): cannot get device name");
        return null;
    }

    /**
     * Prefers the display name, then the model series. Either one counts only when non-empty, so
     * an empty string becomes null instead of reaching the log.
     */
    private static String deviceNameOfCapability(Capability capa) {
        String networkDevName = capa.getDisplayName();
        if (!TextUtils.isEmpty(networkDevName)) {
            SpLog.debug(TAG, "deviceNameOf(capa): returns capa.getDisplayName()");
            return networkDevName;
        }

        String btDeviceName = capa.getModelSeries();
        if (!TextUtils.isEmpty(btDeviceName)) {
            SpLog.debug(TAG, "deviceNameOf(capa): returns capa.getBtDeviceName()");
            return btDeviceName;
        }

        SpLog.warn(TAG, "deviceNameOf(capa): cannot get device name");
        return null;
    }

    /**
     * Package-visible entry for the Bluetooth friendly name, which this code takes from the
     * capability's model series.
     */
    static String btFriendlyNameOfDevice(Device device) {
        return btFriendlyNameOf(device.getCapability());
    }

    /**
     * An empty or null model series is normalised to null, so this field never carries an empty
     * string.
     */
    private static String btFriendlyNameOf(Capability capa) {
        String dst = capa.getModelSeries();
        if (TextUtils.isEmpty(dst)) {
            SpLog.debug(TAG, "btFriendlyNameOf(capa): TextUtils.isEmpty(dst)");
            dst = null;
        }
        return dst;
    }

    /**
     * A device counts as described only when both its UPnP object and the description content
     * exist. Every UPnP-based lookup calls this first and can then use getDescriptionContent()
     * without its own null check. A missing UPnP object is logged at debug level; UPnP without a
     * description is logged as a warning.
     */
    private static boolean hasUpnpDescription(Device device) {
        if (device.getUpnp() == null) {
            SpLog.debug(TAG, "hasUpnpDescription: device.getUpnpApi() == null");
            return false;
        } else if (device.getUpnp().getDescriptionContent() == null) {
            SpLog.warn(TAG, "hasUpnpDescription: device.getUpnpApi().getDescriptionContent() == null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives the media server's friendly name from its description content. Returns null when the
     * content is absent or the name is empty.
     */
    private static String deviceNameOfDms(Dms dms) {
        if (hasUpnpDescriptionDms(dms)) {
            return deviceNameOfUpnp(dms.getContent());
        } else {
            SpLog.warn(TAG, "deviceNameOf: cannot get device name");
            return null;
        }
    }

    /**
     * The media-server counterpart of hasUpnpDescription; every Dms lookup gates on it. The dms
     * itself must be non-null.
     */
    private static boolean hasUpnpDescriptionDms(Dms dms) {
        if (dms.getContent() == null) {
            SpLog.warn(TAG, "hasUpnpDescription(dms): dms.getContent() == null");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the description's friendlyName when it is non-empty, else null. Callers pass a
     * non-null description.
     */
    private static String deviceNameOfUpnp(DescriptionContent dContent) {
        String friendlyName = dContent.friendlyName;
        if (!TextUtils.isEmpty(friendlyName)) {
            SpLog.debug(TAG, "deviceNameOfUpnp: descriptionContent.friendlyName");
            return friendlyName;
        }

        SpLog.warn(TAG, "deviceNameOfUpnp: cannot get device name");
        return null;
    }

    /**
     * Model order: capability model name, then UPnP modelName. Any non-empty capability value wins
     * as is. Without a UPnP description the fallback is skipped and the result is null.
     */
    private static String modelOfDevice(Device device) {
        String s = modelOfCapability(device.getCapability());
        if (!TextUtils.isEmpty(s)) {
            SpLog.debug(TAG, "modelOf(device): returns capa.getModelName()");
            return s;
        }

        if (hasUpnpDescription(device)) {
            return modelOfUpnp(device.getUpnp().getDescriptionContent());
        }

        SpLog.warn(TAG, "modelOf(device): cannot get model name");
        return null;
    }

    /**
     * Tries the capability lookup first, then the UPnP manufacturer. The capability lookup returns
     * a non-empty value whenever the capability lists at least one protocol. So the UPnP
     * manufacturer is read only for devices whose capability has neither a model code nor a
     * protocol.
     */
    private static String manufacturerOfDevice(Device device) {
        String manufacturer = manufacturerOfCapability(device.getCapability());
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }

        if (hasUpnpDescription(device)) {
            return manufacturerOfUpnp(device.getUpnp().getDescriptionContent());
        }

        SpLog.warn(TAG, "manufacturerOf(device): cannot get manufacturer");
        return null;
    }

    /**
     * Every source must give a non-empty string to win; otherwise the next source is tried. Null
     * is returned with a warning when all of them fail.
     */
    private static String softwareVersionOfDevice(Device device) {
        String ver = softwareVersionOfCapability(device.getCapability());
        if (!TextUtils.isEmpty(ver)) {
            SpLog.debug(TAG, "softwareVersionOf(device): from Capability");
            return ver;
        }

        // The capability holds none, so the software version comes from the Scalar system info,
        // then the Tandem capability. Each source is skipped when absent or empty.
        Scalar scalar = device.getScalar();
        if (scalar != null) {
            // A Scalar without system info is skipped entirely rather than failing.
            if (scalar.getSystemInfo() != null) {
                ver = scalar.getSystemInfo().getFirmwareVersion();
                if (!TextUtils.isEmpty(ver)) {
                    SpLog.debug(TAG, "softwareVersionOf(device): from Scalar");
                    return ver;
                }
            }
        }

        Tandem tandem = device.getTandem();
        if (tandem != null) {
            // As in deviceNameOfDevice, a present Tandem must carry a capability.
            ver = tandem.getCapability().firmwareVersion;
            if (!TextUtils.isEmpty(ver)) {
                SpLog.debug(TAG, "softwareVersionOf(device): from Tandem");
                return ver;
            }
        }

        SpLog.warn(TAG, "softwareVersionOf: cannot get software version");
        return null;
    }

    /**
     * Returns the capability's model name unchanged, which can be null or empty. modelOfDevice
     * performs the emptiness check.
     */
    private static String modelOfCapability(Capability capa) {
        return capa.getModelName();
    }

    /**
     * Uses the capability's model code when it is non-empty. Otherwise, a capability with at least
     * one listed protocol gets the fixed manufacturer string below. With no protocols the result
     * is null.
     */
    private static String manufacturerOfCapability(Capability capa) {
        String manufacturer = capa.getModelCode();
        if (!TextUtils.isEmpty(manufacturer)) {
            SpLog.debug(TAG, "manufacturerOf(capa): returns capa.getManufacture()");
            return manufacturer;
        }
        if (capa.getProtocols().size() > 0) {
            SpLog.debug(TAG, "manufacturerOf(capa): the device supports acme's protocol");
            return "Acme Inc.";
        }
        SpLog.warn(TAG, "manufacturerOf(capa): unknown");
        return null;
    }

    private static String softwareVersionOfCapability(Capability capa) {
        // The capability holds no software version (its display name is the device's name), so
        // the device's version comes from its Scalar or Tandem firmware version instead.
        SpLog.warn(TAG, "softwareVersionOf(capa): cannot get software version");
        return null;
    }

    /**
     * Reads only the capability; the live connections are not consulted for this UUID.
     */
    private static String mediaRendererUuidOfDevice(Device device) {
        return mediaRendererUuidOf(device.getCapability());
    }

    /**
     * Returns the description's modelName when non-empty, else null with a warning.
     */
    private static String modelOfUpnp(DescriptionContent dContent) {
        String modelName = dContent.modelName;
        if (!TextUtils.isEmpty(modelName)) {
            SpLog.debug(TAG, "modelOfUpnp: returns descriptionContent.modelName");
            return modelName;
        }

        SpLog.warn(TAG, "modelOfUpnp: cannot get model name");
        return null;
    }

    /**
     * Returns the description's manufacturer when non-empty, else null with a warning.
     */
    private static String manufacturerOfUpnp(DescriptionContent dContent) {
        String manufacturer = dContent.manufacturer;
        if (!TextUtils.isEmpty(manufacturer)) {
            SpLog.debug(TAG, "manufacturerOfUpnp: returns descriptionContent.manufacturer");
            return manufacturer;
        }

        SpLog.warn(TAG, "manufacturerOfUpnp: cannot get manufacturer");
        return null;
    }

    /**
     * Uses the first UPnP UUID in the capability, in its text form. A null UUID, or one whose text
     * is empty, gives null.
     */
    private static String mediaRendererUuidOf(Capability capa) {
        String uuidStr;
        UpnpUuid uuid = capa.getFirstUpnpUuid();
        if (uuid != null && !TextUtils.isEmpty(uuid.toString())) {
            uuidStr = uuid.toString();
        } else {
            SpLog.debug(TAG, "mediaRendererUuidOf: uuid == null || TextUtils.isEmpty(uuid.toString())");
            return null;
        }
        return uuidStr;
    }

    /**
     * For a media server the UUID is its UDN, read only when a description is present. A missing
     * description or an empty UDN gives null with a warning.
     */
    private static String mediaRendererUuidOfDms(Dms dms) {
        if (hasUpnpDescriptionDms(dms)) {
            String uuidStr = dms.getUdn();
            if (!TextUtils.isEmpty(uuidStr)) {
                SpLog.debug(TAG, "mediaRendererUuidOf: returns dms.getUdn()");
                return uuidStr;
            }
        }

        SpLog.warn(TAG, "mediaRendererUuidOf: cannot get mediaRenderer uuid");
        return null;
    }

    /**
     * Reads the hash from the capability only.
     */
    private static String bleHashOfDevice(Device device) {
        return bleHashOf(device.getCapability());
    }

    /**
     * A capability with no BLE hash yields null. Otherwise the hash is written as hexadecimal
     * text.
     */
    private static String bleHashOf(Capability capa) {
        BleHash hash = capa.getBleHash();
        if (hash == null) {
            SpLog.debug(TAG, "bleHashOf(capa): blehash == null)");
            return null;
        }
        // %08x writes the value in lowercase hex, zero-padded on the left to at least eight
        // digits. It is then upper-cased with an English locale, so the text does not depend on
        // the user's locale. Example: 0x1a2b becomes "00001a2b" and then "00001A2B".
        String rlt =  String.format("%08x", hash.getValue()).toUpperCase(Locale.ENGLISH);
        // A formatted result equal to the word null, in any letter case, is reported as no hash
        // rather than as that text.
        if ("null".equalsIgnoreCase(rlt)) {
            SpLog.debug(TAG, "bleHashOf(capa): \"null\".equals(hash)");
            return null;
        }
        return rlt;
    }

    /**
     * Reads the address from the capability only.
     */
    private static String bluetoothAddressOfDevice(Device device) {
        return bluetoothAddressOf(device.getCapability());
    }

    /**
     * Takes the primary Bluetooth address first, then the secondary one; each is used only when
     * its text is non-empty. Both are fetched before the checks, so the secondary lookup runs even
     * when the primary address wins.
     */
    private static String bluetoothAddressOf(Capability capa) {
        BdAddress address = capa.getFirstBdAddress();
        BdAddress address2 = capa.getFirstSecondaryBdAddress();
        if (address != null && !TextUtils.isEmpty(address.toString())) {
            return address.toString();
        }
        if (address2 != null && !TextUtils.isEmpty(address2.toString())) {
            return address2.toString();
        }
        SpLog.debug(TAG, "bluetoothAddressOf: address == null || TextUtils.isEmpty(address.toString())");
        return null;
    }

    /**
     * Builds the connected-protocol wire values from the live connections in a fixed order: UPnP
     * and its sub-features, Scalar, Tandem over SPP or BLE, BLE, Tandem over IP, and the
     * multi-channel connection's transport. The list is not de-duplicated. Example: UPnP with an
     * AVT client plus Scalar gives the wire values of UPNP, DLNA and SCALAR_WEB_API, in that
     * order. When none of these connections exists, the list is empty.
     */
    private static List<String> protocolsOf(Device device) {
        List<String> pList = new ArrayList<>();
        if (device.getUpnp() != null) {
            pList.add(AlProtocol.UPNP.getWireValue());
            if (device.getUpnp().getAvtClient() != null) {
                pList.add(AlProtocol.DLNA.getWireValue());
            }
            if (device.getUpnp().hasGroup()) {
                pList.add(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());
            }
            if (device.getUpnp().hasMultiChannel()) {
                pList.add(AlProtocol.WIFI_MULTI_CHANNEL.getWireValue());
            }
            // Legacy description content adds INFO_SERVER. A UPnP object without description
            // content adds only the entries above.
            DescriptionContent content = device.getUpnp().getDescriptionContent();
            if (content != null) {
                if (content.isLegacyDevice()){
                    pList.add(AlProtocol.INFO_SERVER.getWireValue());
                }
            }
        }

        // Scalar Web API
        if (device.getScalar() != null) {
            pList.add(AlProtocol.SCALAR_WEB_API.getWireValue());
        }

        // Tandem over BT SPP
        if (device.getTandem(Transport.SPP) != null || device.getTandem(Transport.BLE) != null) {
            pList.add(AlProtocol.TANDEM_BT.getWireValue());
        }

        // SongPal over BLE
        if (device.getBleDevice() != null) {
            pList.add(AlProtocol.SONGPAL_BLE.getWireValue());
        }

        // Tandem over IP
        if (device.getTandem(Transport.IP) != null) {
            pList.add(AlProtocol.TANDEM_IP.getWireValue());
        }

        // Tandem over BT connection
        if (device.getMc() != null) {
            if (device.getMc().getTransport() == Transport.SPP
                    || device.getMc().getTransport() == Transport.BLE) {
                pList.add(AlProtocol.TANDEM_BT.getWireValue());
            }
        }

        return pList;
    }

    /**
     * Always returns a new empty list, so capability-only records carry no protocols.
     */
    private static List<String> protocolsOfCapability(Capability capa) {
        return new ArrayList<>();
    }

    /**
     * Bluetooth broadcast record with the device as its only member, marked as master. Its name
     * comes from DeviceUtil with the BT_BROADCAST status.
     */
    public static SongPalServiceInfo createBtBroadcastInfo(Device device) {
        SongPalServiceInfo serviceInfo = new SongPalServiceInfo()
                .setBtBroadcastGroupDevices(createBtBroadcastDevices(device))
                .setBtBroadcastGroupName(DeviceUtil.getDisplayNameForDevice(device, DeviceUtil.DeviceGroupStatus.BT_BROADCAST))
                .setBtBroadcastGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue());

        // The group id depends on the BLE capability. It is the group id as text when the merged
        // status is WIRELESS_PARTY_CHAIN and the literal string "null" for any other status. It is
        // not set at all when the device has no BLE capability.
        BleCapability bleCapability = device.getCapability().getBleCapability();
        if (bleCapability != null) {
            if (MergedGroupStatus.WIRELESS_PARTY_CHAIN.equals(bleCapability.getGroupStatus())) {
                // Bluetooth Broadcast
                serviceInfo.setBtBroadcastGroupId(String.valueOf(bleCapability.getGroupId()));
            } else {
                serviceInfo.setBtBroadcastGroupId("null");
            }
        }

        return serviceInfo;
    }

    /**
     * Broadcast record for a device and its members. The device comes first as master, then each
     * member in the set's iteration order. No group id is set here.
     */
    public static SongPalServiceInfo createBtBroadcastInfoWithSet(Device device, Set<Device> slaves) {
        return new SongPalServiceInfo()
                .setBtBroadcastGroupDevices(createBtBroadcastDevicesWithSet(device, slaves))
                .setBtBroadcastGroupName(DeviceUtil.getDisplayNameForDevice(device, DeviceUtil.DeviceGroupStatus.BT_BROADCAST))
                .setBtBroadcastGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue());
    }

    /**
     * Bluetooth multi-channel record for a master and an optional second speaker, typed DOUBLE. No
     * channel info is passed, so both positions are logged as UNKNOWN. A null slave yields a
     * one-entry list, and no group id is set.
     */
    public static SongPalServiceInfo createBtMultiChannelInfo(Device master, Device slave) {
        // The list is an anonymous ArrayList subclass whose instance initializer adds the master
        // and then the slave.
        List<BtMultiChannelGroupDevice> btMcGroupDevices = new ArrayList<BtMultiChannelGroupDevice>() {
            {
                add(btMultiChannelDeviceOf(master, true, null));
                if (slave != null) {
                    add(btMultiChannelDeviceOf(slave, false, null));
                }
            }
        };
        return new SongPalServiceInfo()
                .setBtMultiChannelGroupDevices(btMcGroupDevices)
                .setBtMultiChannelGroupName(DeviceUtil.getDisplayNameForDevice(master, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL))
                .setBtMultiChannelGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue())
                .setBtMultiChannelGroupType(AlBtMcGroupInfo.Type.DOUBLE.getLabel());
    }

    /**
     * Builds the record from a running group and its model. The id comes from the group, the name
     * from the model's device model, and the type label is mapped from the group's own type.
     */
    public static SongPalServiceInfo createBtMcGroupInfo(Foundation foundation, BtMcGroup group, BtMcGroupModel status) {
        SongPalServiceInfo serviceInfo = new SongPalServiceInfo()
                .setBtMultiChannelGroupId(String.valueOf(group.getGroupId()))
                .setBtMultiChannelGroupName(DeviceUtil.getDisplayNameForModel(status.getDeviceModel(),
                        DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL))
                .setBtMultiChannelGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue())
                .setBtMultiChannelGroupType(AlBtMcGroupInfo.Type.fromGroupType(group.getGroupType()).getLabel());

        // Member devices are added only when the model holds group info; otherwise the device list
        // stays unset.
        if (status.getGroupInfo() != null) {
            serviceInfo.setBtMultiChannelGroupDevices(createBtMultiChannelDevices(foundation, group, status.getGroupInfo()));
        }

        return serviceInfo;
    }

    /**
     * Builds a Wi-Fi multi-channel record from explicitly given members. groupType must be
     * non-null, because switching on a null enum throws NullPointerException. Surround types put
     * the master FRONT (double rear) or REAR (single rear); unlisted types give UNKNOWN. Example:
     * STEREO with left given and right null gives the master RIGHT, then the left device LEFT.
     */
    public static SongPalServiceInfo createWifiMultiChannelInfo(Device master, Device left, Device right, Foundation foundation,
                                                                String groupName, GroupType groupType) {
        List<MultiChannelGroupDevice> mcGroupDevices = new ArrayList<>();

        McPosition masterPos;
        McPosition leftPos;
        McPosition rightPos;

        switch (groupType) {
            case STEREO:
                if (left == null) {
                    // Master device is L
                    masterPos = McPosition.LEFT;
                }
                else {
                    // Master device is R
                    masterPos = McPosition.RIGHT;
                }
                break;
            case SURROUND_DOUBLE_REAR:
                masterPos = McPosition.FRONT;
                break;
            case SURROUND_SINGLE_REAR:
                masterPos = McPosition.REAR;
                break;
            default:
                masterPos = McPosition.UNKNOWN;
                break;
        }

        // L Ch is always the left device.
        leftPos = McPosition.LEFT;
        // R Ch is always the right device.
        rightPos = McPosition.RIGHT;

        // The master is always first, then left, then right. Absent members are skipped, so the
        // list holds one to three entries; the group id is the master's device id as text.
        mcGroupDevices.add(createMultiChannelDevice(master, true, masterPos));
        if (left != null) {
            mcGroupDevices.add(createMultiChannelDevice(left, false, leftPos));
        }
        if (right != null) {
            mcGroupDevices.add(createMultiChannelDevice(right, false, rightPos));
        }
        return new SongPalServiceInfo()
                .setMultiChannelGroupDevices(mcGroupDevices)
                .setMultiChannelGroupId(master.getId().toString())
                .setMultiChannelGroupName(groupName)
                .setMultiChannelGroupType(groupTypeNameOf(groupType))
                .setMultiChannelGroupProtocol(AlProtocol.WIFI_MULTI_CHANNEL.getWireValue());
    }

    /**
     * Same record shape built from a live group. The members are resolved through the registry by
     * createMcGroupDevices. The type name is null when the group has no type or an unmapped one.
     */
    public static SongPalServiceInfo createWifiMcGroupInfo(McGroup group, Foundation foundation) {
        return new SongPalServiceInfo()
                .setMultiChannelGroupDevices(createMcGroupDevices(group, foundation))
                .setMultiChannelGroupId(group.getDeviceId().toString())
                .setMultiChannelGroupName(group.getName())
                .setMultiChannelGroupType(groupTypeNameOfGroup(group))
                .setMultiChannelGroupProtocol(AlProtocol.WIFI_MULTI_CHANNEL.getWireValue());
    }

    /**
     * Multi-room record built from explicit members, with the master first. No group id is set,
     * only the given name.
     */
    public static SongPalServiceInfo createMultiRoomInfo(Device master, Set<Device> slaves, String groupName) {
        return new SongPalServiceInfo()
                .setMultiRoomGroupDevices(createMultiRoomDevices(master, slaves))
                .setMultiRoomGroupName(groupName)
                .setMultiRoomGroupProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());
    }

    /**
     * Builds the record from a stored group. The id is the group's UUID as text. The members are
     * looked up through the registry, and ids without a live device are left out.
     */
    public static SongPalServiceInfo createMrGroupInfo(MrGroup mrGroup, Foundation foundation) {
        return new SongPalServiceInfo()
                .setMultiRoomGroupDevices(createMrGroupDevices(mrGroup, foundation))
                .setMultiRoomGroupId(mrGroup.uuid.toString())
                .setMultiRoomGroupName(mrGroup.groupName)
                .setMultiRoomGroupProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());
    }

    /**
     * Party-connect record with one member, marked as master. The group id follows the
     * createBtBroadcastInfo rule but is keyed to the PARTY_CONNECT status: the real id, the string
     * "null", or unset when there is no BLE capability.
     */
    public static SongPalServiceInfo createPartyConnectInfo(Device device) {
        SongPalServiceInfo serviceInfo = new SongPalServiceInfo()
                .setPartyConnectGroupDevices(createSoloPartyConnectDevices(device))
                .setPartyConnectGroupName(DeviceUtil.getDisplayNameForDevice(device, DeviceUtil.DeviceGroupStatus.BT_PARTY_CONNECT))
                .setPartyConnectGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue());

        BleCapability bleCapability = device.getCapability().getBleCapability();
        if (bleCapability != null) {
            if (MergedGroupStatus.PARTY_CONNECT.equals(bleCapability.getGroupStatus())) {
                // Party Connect
                serviceInfo.setPartyConnectGroupId(String.valueOf(bleCapability.getGroupId()));
            } else {
                serviceInfo.setPartyConnectGroupId("null");
            }
        }

        return serviceInfo;
    }

    /**
     * Party-connect record for a device and its members. The device comes first as master, then
     * each member in the set's iteration order. No group id is set.
     */
    public static SongPalServiceInfo createPartyConnectInfoWithSet(Device device, Set<Device> slaves) {
        return new SongPalServiceInfo()
                .setPartyConnectGroupDevices(createPartyConnectDevices(device, slaves))
                .setPartyConnectGroupName(DeviceUtil.getDisplayNameForDevice(device, DeviceUtil.DeviceGroupStatus.BT_PARTY_CONNECT))
                .setPartyConnectGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue());
    }

    /**
     * Stereo-pair record for a master and an optional slave, typed STEREO, with positions logged
     * as UNKNOWN because no channel info is passed. The group name is looked up with the
     * BT_MULTI_CHANNEL display status, the same status the multi-channel builders use.
     */
    public static SongPalServiceInfo createStereoPairInfo(Device master, Device slave) {
        List<StereoPairGroupDevice> stereoPairGroupDevices = new ArrayList<StereoPairGroupDevice>() {
            {
                add(stereoPairDeviceOf(master, true, null));
                if (slave != null) {
                    add(stereoPairDeviceOf(slave, false, null));
                }
            }
        };
        return new SongPalServiceInfo()
                .setStereoPairGroupDevices(stereoPairGroupDevices)
                .setStereoPairGroupName(DeviceUtil.getDisplayNameForDevice(master, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL))
                .setStereoPairGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue())
                .setStereoPairGroupType(AlBtMcGroupInfo.Type.STEREO.getLabel());
    }

    /**
     * The type is always the STEREO label, whatever the group's own type; createBtMcGroupInfo
     * instead maps the group type. Members are added only when the model holds group info.
     */
    public static SongPalServiceInfo createStereoPairGroupInfo(Foundation foundation, BtMcGroup group, BtMcGroupModel status) {
        SongPalServiceInfo serviceInfo = new SongPalServiceInfo()
                .setStereoPairGroupId(String.valueOf(group.getGroupId()))
                .setStereoPairGroupName(DeviceUtil.getDisplayNameForModel(status.getDeviceModel(),
                        DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL))
                .setStereoPairGroupProtocol(AlProtocol.SONGPAL_BLE.getWireValue())
                .setStereoPairGroupType(AlBtMcGroupInfo.Type.STEREO.getLabel());

        if (status.getGroupInfo() != null) {
            serviceInfo.setStereoPairGroupDevices(createStereoPairDevices(foundation, group, status.getGroupInfo()));
        }

        return serviceInfo;
    }

    /**
     * Genre, artist and album are always "-", and the title is never set. Duration is set only
     * when the player reports one.
     */
    public static SongPalMusicMetaContentInfo createPlayingMusicMetaInfo(PlayerModel player) {
        SongPalMusicMetaContentInfo contentInfo = new SongPalMusicMetaContentInfo();

        String stub = "-";
        contentInfo.setTrackGenre(stub);
        contentInfo.setArtist(stub);
        contentInfo.setAlbumTitle(stub);

        if (player.getDuration() == null) {
            SpLog.debug(TAG, "PlayingMusicMetaParam: player.duration == null");
            return contentInfo;
        }

        // The player's duration is treated as seconds and converted to milliseconds: 215 becomes
        // 215000. TimeUnit.convert saturates at Long.MAX_VALUE instead of overflowing.
        long duration = TimeUnit.MILLISECONDS.convert(player.getDuration().longValue(), TimeUnit.SECONDS);
        contentInfo.setDuration(duration);
        return  contentInfo;
    }

    public static SongPalMusicMetaContentInfo createPlayItemMetaInfo(PlayItemInfo playItem) {
        // playItem.filePath must be non-null; ArgsCheck is called before any field is filled.
        ArgsCheck.notNull(playItem.filePath);
        SongPalMusicMetaContentInfo contentInfo = new SongPalMusicMetaContentInfo();

        String stub = "-";
        contentInfo.setTitle(stub);
        contentInfo.setArtist(stub);
        contentInfo.setAlbumTitle(stub);
        // The technical fields are copied from the play item without change. The codec is mapped
        // through AlUtils.toMediaFileCodec and stored as its label.
        contentInfo.setSamplingRate(playItem.sampleRate);
        contentInfo.setBitDepth(playItem.bitDepth);
        contentInfo.setCodec(AlUtils.toMediaFileCodec(playItem.codec).getLabel());
        // The duration is copied with a plain cast to long and no unit conversion, unlike
        // createPlayingMusicMetaInfo.
        contentInfo.setDuration((long) playItem.duration);
        contentInfo.setBitRate(playItem.bitrate);
        contentInfo.setTrackGenre(stub);
        contentInfo.setAlbumArtist(stub);

        return  contentInfo;
    }

    /**
     * Resolves the screen size once and caches it. From Android S it uses the bounds of the
     * current window metrics. Before S it reads the default display's real size, obtained from
     * DisplayManager on Android R and from the window manager on earlier versions. The cached
     * Point itself is returned, so every caller receives the same object.
     */
    private static Point getScreenSize() {
        if (screenSize == null) {
            WindowManager wm = (WindowManager) SongPal.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Point resultResolution = new Point();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                final WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                final Rect rect = windowMetrics.getBounds();
                resultResolution.x = rect.width();
                resultResolution.y = rect.height();
                screenSize = resultResolution;
            } else {
                Display display;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    display = SongPal.getInstance().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
                } else {
                    display = wm.getDefaultDisplay();
                }

                display.getRealSize(resultResolution);
                screenSize = resultResolution;
            }
        }

        return screenSize;
    }
    /**
     * Display metrics come from the application resources on the first call; the same object is
     * returned afterwards.
     */
    private static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            Resources resources = SongPal.getInstance().getResources();
            displayMetrics = resources.getDisplayMetrics();
        }
        return displayMetrics;
    }

    /**
     * NFC feature flag, asked of the package manager once per process.
     */
    private static boolean hasNfcFeature() {
        if (hasNfc == null) {
            hasNfc = SongPal.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        }
        return hasNfc;
    }

    /**
     * True when the configuration reports any keyboard type other than KEYBOARD_NOKEYS. It is
     * computed once and not refreshed if the configuration changes later.
     */
    private static boolean hasNonQwertyKeyboardFlag() {
        if (hasNonQwertyKeyboard == null) {
            Resources resources = SongPal.getInstance().getResources();
            hasNonQwertyKeyboard = resources.getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
        }
        return hasNonQwertyKeyboard;
    }

    /**
     * Not cached here; each call asks SystemFeature again.
     */
    private static boolean hasBleFeature() {
        return SystemFeature.isBleSupported();
    }

    /**
     * Accelerometer feature flag, asked of the package manager once per process.
     */
    private static boolean hasAccelerometerSensor() {
        if (hasAccelerometer == null) {
            hasAccelerometer = SongPal.getInstance().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        }
        return hasAccelerometer;
    }

    /**
     * Gyroscope feature flag, asked of the package manager once per process.
     */
    private static boolean hasGyroscopeSensor() {
        if (hasGyroscope == null) {
            hasGyroscope = SongPal.getInstance().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_SENSOR_GYROSCOPE);
        }
        return hasGyroscope;
    }

    /**
     * A null group type gives null instead of reaching groupTypeNameOf, whose switch would throw
     * NullPointerException.
     */
    private static String groupTypeNameOfGroup(McGroup group) {
        GroupType groupType = group.getGroupType();

        if (groupType == null) {
            return null;
        }

        return groupTypeNameOf(groupType);
    }

    /**
     * Maps the three known group types to their log names; any other type gives null. The argument
     * must be non-null.
     */
    private static String groupTypeNameOf(GroupType groupType) {
        switch (groupType) {
            case STEREO:
                return "stereo";
            case SURROUND_DOUBLE_REAR:
                return "surroundDoubleRear";
            case SURROUND_SINGLE_REAR:
                return "surroundSingleRear";
            default:
                return null;
        }
    }

    /**
     * The master comes first, then each member in the set's iteration order. slaves must be
     * non-null, since its size is read to set the initial capacity.
     */
    private static List<MultiRoomGroupDevice> createMultiRoomDevices(Device master, Set<Device> slaves) {
        List<MultiRoomGroupDevice> devices = new ArrayList<>(1 + slaves.size());
        List<Device> slaveList = new ArrayList<>(slaves);

        devices.add(createMultiRoomDevice(master, true));

        for (Device slave : slaveList) {
            MultiRoomGroupDevice device = createMultiRoomDevice(slave, false);
            devices.add(device);
        }
        return devices;
    }

    /**
     * The master is resolved first. If the registry has no live device for it, it is skipped with
     * a warning, so the list can lack a master. Null member ids and ids without a live device are
     * skipped too. Example: a master that is found plus two member ids, one of them null, gives
     * two entries.
     */
    private static List<MultiRoomGroupDevice> createMrGroupDevices(MrGroup mrGroup, Foundation foundation) {
        List<MultiRoomGroupDevice> devices = new ArrayList<>(1 + mrGroup.slaveIds.size());

        MultiRoomGroupDevice master = multiRoomDeviceById(mrGroup.masterId, true, foundation);
        if (master != null) {
            devices.add(master);
        } else {
            SpLog.warn(TAG, "createMrGroupDevices: master == null");
        }

        for (DeviceId slaveId : mrGroup.slaveIds) {
            if (slaveId == null) {
                SpLog.warn(TAG, "createMrGroupDevices: id == null");
                continue;
            }

            MultiRoomGroupDevice device = multiRoomDeviceById(slaveId, false, foundation);
            if (device != null) {
                devices.add(device);
            } else {
                SpLog.warn(TAG, "createMrGroupDevices: slave == null");
            }
        }

        return devices;
    }

    /**
     * Full per-device record for a party-connect member. Each field uses the same fallback lookup
     * as the target-device fields, and the device id is the device's own id as text.
     */
    private static PartyConnectGroupDevice createPartyConnectDevice(Device device, boolean isMaster) {
        return new PartyConnectGroupDevice()
                .setBluetoothAddress(bluetoothAddressOfDevice(device))
                .setBluetoothHashValue(bleHashOfDevice(device))
                .setConnectedProtocols(protocolsOf(device))
                .setDeviceId(device.getId().toString())
                .setDeviceName(deviceNameOfDevice(device))
                .setIsMasterDevice(booleanToInt(isMaster))
                .setIsMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)))
                .setIsMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setManufacturer(manufacturerOfDevice(device))
                .setModelName(modelOfDevice(device))
                .setSoftwareVersion(softwareVersionOfDevice(device))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device));
    }

    /**
     * Single-entry list holding only the master.
     */
    private static List<PartyConnectGroupDevice> createSoloPartyConnectDevices(Device master) {
        List<PartyConnectGroupDevice> devices = new ArrayList<>();
        devices.add(createPartyConnectDevice(master, true));
        return devices;
    }

    /**
     * The master comes first, then each member in the set's iteration order; none of them is
     * filtered out.
     */
    private static List<PartyConnectGroupDevice> createPartyConnectDevices(Device master, Set<Device> slaves) {
        List<PartyConnectGroupDevice> devices = new ArrayList<>();
        devices.add(createPartyConnectDevice(master, true));

        for (Device slave : slaves) {
            devices.add(createPartyConnectDevice(slave, false));
        }

        return devices;
    }

    /**
     * Full per-device record for a broadcast member, filled by the shared fallback lookups; only
     * the master flag differs between members.
     */
    private static BtBroadcastGroupDevice createBtBroadcastDevice(Device device, boolean isMaster) {
        return new BtBroadcastGroupDevice()
                .setBluetoothAddress(bluetoothAddressOfDevice(device))
                .setBluetoothHashValue(bleHashOfDevice(device))
                .setConnectedProtocols(protocolsOf(device))
                .setDeviceId(device.getId().toString())
                .setDeviceName(deviceNameOfDevice(device))
                .setMasterDevice(booleanToInt(isMaster))
                .setMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)))
                .setMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setManufacturer(manufacturerOfDevice(device))
                .setModelName(modelOfDevice(device))
                .setSoftwareVersion(softwareVersionOfDevice(device))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device));
    }

    /**
     * Single-entry list holding only the master.
     */
    private static List<BtBroadcastGroupDevice> createBtBroadcastDevices(Device master) {
        List<BtBroadcastGroupDevice> devices = new ArrayList<>();
        devices.add(createBtBroadcastDevice(master, true));
        return devices;
    }

    private static List<BtBroadcastGroupDevice> createBtBroadcastDevicesWithSet(Device master, Set<Device> slaves) {
        List<BtBroadcastGroupDevice> devices = new ArrayList<>();
        devices.add(createBtBroadcastDevice(master, true));

        for (Device slave : slaves) {
            BtBroadcastGroupDevice device = createBtBroadcastDevice(slave, false);
            devices.add(device);
        }

        return devices;
    }

    /**
     * Bluetooth multi-channel member. The position label comes from the channel in the given info.
     * A null info gives the UNKNOWN label.
     */
    private static BtMultiChannelGroupDevice createBtMultiChannelDevice(Device device, boolean isMaster, BtMcDeviceInfo info) {
        BtMultiChannelGroupDevice mcDevice = new BtMultiChannelGroupDevice()
                .setBluetoothAddress(bluetoothAddressOfDevice(device))
                .setBluetoothHashValue(bleHashOfDevice(device))
                .setConnectedProtocols(protocolsOf(device))
                .setDeviceId(device.getId().toString())
                .setDeviceName(deviceNameOfDevice(device))
                .setMasterDevice(booleanToInt(isMaster))
                .setMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)))
                .setMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setManufacturer(manufacturerOfDevice(device))
                .setModelName(modelOfDevice(device))
                .setSoftwareVersion(softwareVersionOfDevice(device))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device));
        if (info != null) {
            mcDevice.setPosition(AlBtMcGroupInfo.Position.fromChannel(info.getChannel()).getLabel());
        } else {
            mcDevice.setPosition(AlBtMcGroupInfo.Position.UNKNOWN.getLabel());
        }
        return mcDevice;
    }

    /**
     * Package-visible entry for other action-log code; the arguments pass straight through.
     */
    static BtMultiChannelGroupDevice btMultiChannelDeviceOf(Device device, boolean isMaster, BtMcDeviceInfo info) {
        return createBtMultiChannelDevice(device, isMaster, info);
    }

    /**
     * Resolves the master from the group's master id and pairs it with the master channel info.
     * Only the first of the group's players and the first value of the info's player map are used,
     * paired together, so at most one other member is recorded. The result holds zero to two
     * entries.
     */
    private static List<BtMultiChannelGroupDevice> createBtMultiChannelDevices(Foundation foundation, BtMcGroup group, BtMcGroupInfo info) {
        List<BtMultiChannelGroupDevice> btMcGroupDevices = new ArrayList<>();

        DeviceId masterId = group.getMasterId();
        SpeakerDevice masterDevice = foundation.getDeviceRegistry().getDevice(masterId);
        if (masterDevice != null) {
            btMcGroupDevices.add(createBtMultiChannelDevice(masterDevice, true, info.getMasterInfo()));
        }

        List<BtMcGroup.BtMcPlayerDeviceInfo> playerDeviceInfos = new ArrayList<>(group.getPlayers());
        if (!playerDeviceInfos.isEmpty()) {
            DeviceId slaveId = playerDeviceInfos.get(0).getId();
            SpeakerDevice slaveDevice = foundation.getDeviceRegistry().getDevice(slaveId);

            // The map values are copied only to take the first one; which entry that is follows
            // the map's iteration order.
            List<BtMcDeviceInfo> slaveDeviceInfos = new ArrayList<>(info.getPlayerInfos().values());
            // A member with no live device, or an empty player-info map, is left out of the list.
            if (slaveDevice != null && !slaveDeviceInfos.isEmpty()) {
                btMcGroupDevices.add(createBtMultiChannelDevice(slaveDevice, false, slaveDeviceInfos.get(0)));
            }
        }

        return btMcGroupDevices;
    }

    /**
     * Stereo-pair member built like createBtMultiChannelDevice. A null channel info gives the
     * UNKNOWN position label.
     */
    private static StereoPairGroupDevice createStereoPairDevice(Device device, boolean isMaster, BtMcDeviceInfo pos) {
        StereoPairGroupDevice sp = new StereoPairGroupDevice()
                .setBluetoothAddress(bluetoothAddressOfDevice(device))
                .setBluetoothHashValue(bleHashOfDevice(device))
                .setConnectedProtocols(protocolsOf(device))
                .setDeviceId(device.getId().toString())
                .setDeviceName(deviceNameOfDevice(device))
                .setMasterDevice(booleanToInt(isMaster))
                .setMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)))
                .setMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setManufacturer(manufacturerOfDevice(device))
                .setModelName(modelOfDevice(device))
                .setSoftwareVersion(softwareVersionOfDevice(device))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device));
        if (pos != null) {
            sp.setPosition(AlBtMcGroupInfo.Position.fromChannel(pos.getChannel()).getLabel());
        } else {
            sp.setPosition(AlBtMcGroupInfo.Position.UNKNOWN.getLabel());
        }
        return sp;
    }

    /**
     * Package-visible entry for other action-log code; the arguments pass straight through.
     */
    static StereoPairGroupDevice stereoPairDeviceOf(Device device, boolean isMaster, BtMcDeviceInfo pos) {
        return createStereoPairDevice(device, isMaster, pos);
    }

    /**
     * Same resolution as createBtMultiChannelDevices, producing stereo-pair entries. The master
     * comes from the master id, and at most one member comes from the first player and the first
     * player-info value.
     */
    private static List<StereoPairGroupDevice> createStereoPairDevices(Foundation foundation, BtMcGroup group, BtMcGroupInfo info) {
        List<StereoPairGroupDevice> stereoPairGroupDevices = new ArrayList<>();

        DeviceId masterId = group.getMasterId();
        SpeakerDevice masterDevice = foundation.getDeviceRegistry().getDevice(masterId);
        if (masterDevice != null) {
            stereoPairGroupDevices.add(createStereoPairDevice(masterDevice, true, info.getMasterInfo()));
        }

        List<BtMcGroup.BtMcPlayerDeviceInfo> playerDeviceInfos = new ArrayList<>(group.getPlayers());
        if (!playerDeviceInfos.isEmpty()) {
            DeviceId slaveId = playerDeviceInfos.get(0).getId();
            SpeakerDevice slaveDevice = foundation.getDeviceRegistry().getDevice(slaveId);

            List<BtMcDeviceInfo> slaveDeviceInfos = new ArrayList<>(info.getPlayerInfos().values());
            if (slaveDevice != null && !slaveDeviceInfos.isEmpty()) {
                stereoPairGroupDevices.add(createStereoPairDevice(slaveDevice, false, slaveDeviceInfos.get(0)));
            }
        }

        return stereoPairGroupDevices;
    }

    /**
     * Multi-room member from a live device. No device id is set here, unlike the other member
     * builders.
     */
    private static MultiRoomGroupDevice createMultiRoomDevice(Device device, boolean isMaster) {
        return new MultiRoomGroupDevice()
                .setIsMasterDevice(booleanToInt(isMaster))
                .setDeviceName(deviceNameOfDevice(device))
                .setModelName(modelOfDevice(device))
                .setManufacturer(manufacturerOfDevice(device))
                .setSoftwareVersion(softwareVersionOfDevice(device))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device))
                .setBluetoothAddress(bluetoothAddressOfDevice(device))
                .setBluetoothHashValue(bleHashOfDevice(device))
                .setConnectedProtocols(protocolsOf(device))
                .setIsMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setIsMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)));
    }

    /**
     * Wi-Fi multi-channel member from a live device. The position is stored as its McPosition
     * label.
     */
    private static MultiChannelGroupDevice createMultiChannelDevice(Device device, boolean isMaster, McPosition position) {
        return new MultiChannelGroupDevice()
                .setDeviceId(device.getId().toString())
                .setDeviceName(deviceNameOfDevice(device))
                .setModelName(modelOfDevice(device))
                .setManufacturer(manufacturerOfDevice(device))
                .setSoftwareVersion(softwareVersionOfDevice(device))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOfDevice(device))
                .setBluetoothAddress(bluetoothAddressOfDevice(device))
                .setBluetoothHashValue(bleHashOfDevice(device))
                .setConnectedProtocols(protocolsOf(device))
                .setIsMultiChannelSupported(booleanToInt(hasWifiMultiChannel(device)))
                .setIsMultiRoomSupported(booleanToInt(hasMusicMultiRoom(device)))
                .setPosition(McPosition.positionLabelOf(position))
                .setIsMasterDevice(booleanToInt(isMaster));
    }

    /**
     * Fallback member built from a stored capability when no live device exists. No protocols are
     * set, the software version is always null, and both support flags are fixed at 1.
     */
    private static MultiChannelGroupDevice createMultiChannelDeviceFromCapability(DeviceId id, Capability capability,
            boolean isMaster, McPosition position) {
        return new MultiChannelGroupDevice()
                .setDeviceId(id.toString())
                .setDeviceName(deviceNameOfCapability(capability))
                .setModelName(modelOfCapability(capability))
                .setManufacturer(manufacturerOfCapability(capability))
                .setSoftwareVersion(softwareVersionOfCapability(capability))
                .setUuidOfDlnaMediaRenderer(mediaRendererUuidOf(capability))
                .setBluetoothAddress(bluetoothAddressOf(capability))
                .setBluetoothHashValue(bleHashOf(capability))
                .setIsMultiChannelSupported(1)
                .setIsMultiRoomSupported(1)
                .setPosition(McPosition.positionLabelOf(position))
                .setIsMasterDevice(booleanToInt(isMaster));
    }

    /**
     * The master is resolved by the group's device id. The left member is found through the
     * group's UUID and the right member through its master UUID, each by
     * createMultiChannelDeviceByUuid.
     */
    private static List<MultiChannelGroupDevice> createMcGroupDevices(McGroup group,
            Foundation foundation) {
        List<MultiChannelGroupDevice> devices = new ArrayList<>();
        McPosition masterPosition;
        McPosition leftPosition;
        McPosition rightPosition;
        // A null group type, which groupTypeNameOfGroup tolerates too, logs the master as UNKNOWN.
        // Under STEREO the master's side comes from the left UUID. With no left UUID the master is
        // LEFT; otherwise it is RIGHT. Left and right slaves always keep LEFT and RIGHT.
        if (group.getGroupType() == null) {
            leftPosition = McPosition.LEFT;
            rightPosition = McPosition.RIGHT;
            masterPosition = McPosition.UNKNOWN;
        } else switch (group.getGroupType()) {
            case STEREO:
                if (group.getUuid() == null) {
                    leftPosition = McPosition.LEFT;
                    rightPosition = McPosition.RIGHT;
                    masterPosition = McPosition.LEFT;
                } else {
                    leftPosition = McPosition.LEFT;
                    rightPosition = McPosition.RIGHT;
                    masterPosition = McPosition.RIGHT;
                }
                break;
            case SURROUND_DOUBLE_REAR:
                leftPosition = McPosition.LEFT;
                rightPosition = McPosition.RIGHT;
                masterPosition = McPosition.FRONT;
                break;
            case SURROUND_SINGLE_REAR:
                leftPosition = McPosition.LEFT;
                rightPosition = McPosition.RIGHT;
                masterPosition = McPosition.REAR;
                break;
            default:
                leftPosition = McPosition.LEFT;
                rightPosition = McPosition.RIGHT;
                masterPosition = McPosition.UNKNOWN;
                break;
        }

        // An unresolved member is skipped with a warning here and below, so the list holds zero to
        // three entries in master, left, right order.
        MultiChannelGroupDevice master = createMultiChannelDeviceById(group.getDeviceId(), true, masterPosition, foundation);
        if (master != null) {
            devices.add(master);
        } else {
            SpLog.warn(TAG, "createMcGroupDevices: master == null");
        }

        if (group.getUuid() != null) {
            MultiChannelGroupDevice left = createMultiChannelDeviceByUuid(group.getUuid(), false, leftPosition, foundation);
            if (left != null) {
                devices.add(left);
            } else {
                SpLog.warn(TAG, "createMcGroupDevices: left == null(uuid valid)");
            }
        } else {
            SpLog.warn(TAG, "createMcGroupDevices: left == null");
        }

        if (group.getMasterUuid() != null) {
            MultiChannelGroupDevice right = createMultiChannelDeviceByUuid(group.getMasterUuid(), false, rightPosition, foundation);
            if (right != null) {
                devices.add(right);
            } else {
                SpLog.warn(TAG, "createMcGroupDevices: right == null(uuid valid)");
            }
        } else {
            SpLog.warn(TAG, "createMcGroupDevices: right == null");
        }

        return devices;
    }

    /**
     * Searches the live devices first for one whose first UPnP UUID equals the given one, then the
     * registry's stored capabilities by id. The first match wins and yields a full or a
     * capability-only record. Null when nothing matches; uuid must be non-null.
     */
    private static MultiChannelGroupDevice createMultiChannelDeviceByUuid(UpnpUuid uuid, boolean isMaster,
            McPosition position,
            Foundation foundation) {
        DeviceRegistry registry = foundation.getDeviceRegistry();
        for (Device device : registry.getAllDevices()) {
            if (uuid.equals(device.getCapability().getFirstUpnpUuid())) {
                return createMultiChannelDevice(device, isMaster, position);
            }
        }

        // Reached only when no live device matched. Ids without a stored capability are skipped.
        for (DeviceId id : registry.getDeviceIds()) {
            Capability capability = foundation.getDeviceRegistry().getCapability(id);
            if (capability != null) {
                if (uuid.equals(capability.getFirstUpnpUuid())) {
                    return createMultiChannelDeviceFromCapability(id, capability, isMaster, position);
                }
            }
        }

        return null;
    }

    /**
     * Two-step lookup by id: a live device gives a full record, a stored capability a
     * capability-only record, and neither gives null.
     */
    private static MultiChannelGroupDevice createMultiChannelDeviceById(DeviceId id, boolean isMaster,
            McPosition position, Foundation foundation) {
        SpeakerDevice speakerDevice = foundation.getDeviceRegistry().getDevice(id);
        if (speakerDevice != null) {
            return createMultiChannelDevice(speakerDevice, isMaster, position);
        }

        Capability capability = foundation.getDeviceRegistry().getCapability(id);
        if (capability != null) {
            return createMultiChannelDeviceFromCapability(id, capability, isMaster, position);
        }

        return null;
    }

    /**
     * Only live devices count here. There is no capability fallback, unlike
     * createMultiChannelDeviceById.
     */
    private static MultiRoomGroupDevice multiRoomDeviceById(DeviceId id, boolean isMaster, Foundation foundation) {
        SpeakerDevice device = foundation.getDeviceRegistry().getDevice(id);
        if (device == null) {
            return null;
        }
        return createMultiRoomDevice(device, isMaster);
    }

    /**
     * Target record for a media server. Name, model and manufacturer come from the description,
     * and the UDN is written as the media-server UUID. Software version, Bluetooth address and
     * protocols are set to null, and no hash is set. The multi-room flag is the description's
     * group support and the multi-channel flag its multi-channel support, both 0 without a
     * description.
     */
    public static SongPalServiceInfo createServiceInfoFromDms(Dms dms) {
        return new SongPalServiceInfo()
                .setTargetDeviceName(deviceNameOfDms(dms))
                .setTargetDeviceModelName(modelOfDms(dms))
                .setTargetDeviceManufacturer(manufacturerOfDms(dms))
                .setTargetDeviceSoftwareVersion(null)
                .setTargetDeviceUuidOfDlnaMediaServer(mediaRendererUuidOfDms(dms))
                .setTargetDeviceBluetoothAddress(null)
                .setTargetDeviceConnectedProtocols(null)
                .setTargetDeviceIsMultiRoomSupported(booleanToInt(isDmsDescriptionVisible(dms)))
                .setTargetDeviceIsMultiChannelSupported(booleanToInt(isDmsDescriptionEnabled(dms)));
    }

    /**
     * Model name from the server's description; null with a warning when there is no description.
     */
    private static String modelOfDms(Dms dms) {
        if (hasUpnpDescriptionDms(dms)) {
            return modelOfUpnp(dms.getContent());
        }
        SpLog.warn(TAG, "modelOf: cannot get model name");
        return null;
    }

    /**
     * Manufacturer from the server's description; null with a warning when there is no
     * description.
     */
    private static String manufacturerOfDms(Dms dms) {
        if (hasUpnpDescriptionDms(dms)) {
            return manufacturerOfUpnp(dms.getContent());
        }
        SpLog.warn(TAG, "manufacturerOf: cannot get manufacturer");
        return null;
    }

    /**
     * True only when a description exists and reports group support; its result becomes the
     * multi-room flag.
     */
    private static boolean isDmsDescriptionVisible(Dms dms) {
        if (hasUpnpDescriptionDms(dms)) {
            return dms.getContent().hasGroup();
        } else {
            return false;
        }
    }

    /**
     * True only when a description exists and reports multi-channel support; its result becomes
     * the multi-channel flag.
     */
    private static boolean isDmsDescriptionEnabled(Dms dms) {
        if (hasUpnpDescriptionDms(dms)) {
            return dms.getContent().hasMultiChannel();
        } else {
            return false;
        }
    }

    /**
     * MDC record: the dpi values as Float.toString text (420.0f becomes "420.0"), density dpi as
     * an integer, the feature flags as 1 or 0, and the screen width and height from getScreenSize.
     * The metrics object, the screen size and every flag except BLE are cached after the first
     * call.
     */
    public static SongPalMDCContentInfo createMdcContentInfo() {
        DisplayMetrics dm = getDisplayMetrics();
        Point screenSize = getScreenSize();

        return new SongPalMDCContentInfo()
                .withXdpi(Float.toString(dm.xdpi))
                .withYdpi(Float.toString(dm.ydpi))
                .withDensityDpi(dm.densityDpi)
                .withKeyboard(Utils.booleanToInt(Utils.hasNonQwertyKeyboardFlag()))
                .withAccelerometer(Utils.booleanToInt(Utils.hasAccelerometerSensor()))
                .withBle(Utils.booleanToInt(Utils.hasBleFeature()))
                .withGyroscope(Utils.booleanToInt(Utils.hasGyroscopeSensor()))
                .withNfc(Utils.booleanToInt(Utils.hasNfcFeature()))
                .withScreenWidth(screenSize.x)
                .withScreenHeight(screenSize.y);
    }
}
