/*
 * Builds the payloads for action-log entries: a record of the phone's hardware and display, and
 * service-info records for single devices, advertised capabilities, media servers, played tracks
 * and each group kind (Bluetooth multi-channel, Bluetooth broadcast, UPnP multi-room, Wi-Fi
 * multi-channel). Each device field is read through a chain of fallbacks, most often the device
 * Capability first, then the UPnP description, then Scalar or Tandem data, and is null when no
 * source has a value. Group builders put the master or broadcasting device first and mark it with
 * 1. The ones that start from ids look members up in the Foundation's DeviceRegistry and skip
 * members they cannot find. Boolean flags are written as 1 or 0, and phone hardware answers are
 * read once and kept in static fields for later calls.
 */
package com.draratro.songpal.app.actionlog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.format.content.SongPalMDCContentInfo;
import com.draratro.songpal.app.actionlog.format.content.SongPalMusicMetaContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.BtBroadcastGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.BtMultiChannelGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.MultiChannelGroupDevice;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.MultiRoomGroupDevice;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.ble.central.param.audio.GroupStatus;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.device.BdAddress;
import com.draratro.songpal.foundation.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.device.UpnpUuid;
import com.draratro.songpal.foundation.group.BtMcGroup;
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
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Package-private static helpers with no instance state apart from the lazily filled hardware
 * caches below.
 */
class Utils {

    /**
     * Log tag used by every SpLog call in this class, so all fallback misses show up under one
     * name.
     */
    private static final String TAG = "actionlog.Utils";

    /**
     * Each cache below stays null until its getter first runs, then holds that answer for the life
     * of the process. A boxed Boolean is used so that null can mean "not asked yet", which a
     * primitive false could not express.
     */
    private static Boolean nfcSupported;
    private static Boolean hasKeyboard;
    private static Boolean accelerometerSupported;
    private static Boolean gyroscopeSupported;
    /**
     * Cached once like the flags, so later display changes such as rotation or a resolution switch
     * are not reflected in later entries.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Full physical size from Display.getRealSize, including areas covered by system bars, unlike
     * the app-area metrics above.
     */
    private static Point realDisplaySize;

    /**
     * Collects the phone's own hardware profile; the first call fills the static caches and later
     * calls reuse them.
     */
    static SongPalMDCContentInfo createMdcContentInfo() {

        DisplayMetrics metrics = getDisplayMetrics();

        Point size = getRealDisplaySize();

        // Densities go in as strings from Float.toString while densityDpi and the screen size stay
        // ints. Every has* flag goes through convertToInt, so the record carries 1 or 0 rather
        // than true or false.
        return new SongPalMDCContentInfo()
                .setXdpi(Float.toString(metrics.xdpi))
                .setYdpi(Float.toString(metrics.ydpi))
                .setDensityDpi(metrics.densityDpi)
                .setHasKeyboard(convertToInt(hasHardwareKeyboard()))
                .setHasAccelerometer(convertToInt(hasAccelerometer()))
                .setHasSystemFeature(convertToInt(hasSystemFeature()))
                .setHasGyroscope(convertToInt(hasGyroscope()))
                .setHasNfc(convertToInt(hasNfc()))
                .setScreenWidth(size.x)
                .setScreenHeight(size.y);
    }

    /**
     * Describes one Device from every source it exposes; each getter used here may return null,
     * and the record is built even when all of them do.
     */
    static SongPalServiceInfo createDeviceServiceInfo(Device device) {

        String btAddress = getBluetoothAddress(device);
        List<String> protocols = getProtocols(device);

        final String bleHash = getBleHash(device);

        // Registered and connected come straight from the Device, with connected meaning the
        // device currently has at least one protocol.
        return new SongPalServiceInfo()
                .setDeviceName(getDeviceName(device))
                .setModelName(getDeviceModelName(device))
                .setManufacturer(getManufacturer(device))
                .setSoftwareVersion(getSoftwareVersion(device))
                .setMediaRendererUuid(getMediaRendererUuid(device))
                .setBtAddress(btAddress)
                .setBleHash(bleHash)
                .setProtocols(protocols)
                .setMultiRoomSupported(convertToInt(supportsMultiRoom(device)))
                .setMultiChannelSupported(convertToInt(supportsMultiChannel(device)))
                .setRegistered(convertToInt(device.isRegistered()))
                .setConnected(convertToInt(device.hasProtocols()))
                .setDeviceType(device.getDeviceType());
    }

    /**
     * create the serviceInfo from capability object.
     *
     * @param capability capability
     */
    static SongPalServiceInfo createCapabilityServiceInfo(final Capability capability) {

        // Builds a record from advertisement data alone, for devices known only by Capability; it
        // has no multi-room, multi-channel, registered or connected fields, unlike
        // createDeviceServiceInfo.
        String btAddress = getCapabilityBluetoothAddress(capability);
        // getCapabilityProtocols starts from an empty list and adds nothing, so the protocol list
        // here is always empty.
        List<String> protocols = getCapabilityProtocols(capability);

        final String bleHash = getCapabilityBleHash(capability);

        return new SongPalServiceInfo()
                .setDeviceName(getCapabilityDeviceName(capability))
                .setModelName(getCapabilityModelName(capability))
                .setManufacturer(getCapabilityManufacturer(capability))
                .setSoftwareVersion(getCapabilitySoftwareVersion(capability))
                .setMediaRendererUuid(getCapabilityUuid(capability))
                .setBtAddress(btAddress)
                .setBleHash(bleHash)
                .setProtocols(protocols);
    }

    /**
     * The first device is always logged as master; speakerDevice may be null, which leaves a
     * one-entry list.
     */
    static SongPalServiceInfo createDoubleChannelServiceInfo(final Device bravia, final Device speakerDevice) {
        // An anonymous ArrayList subclass fills itself in its initializer block. Passing null
        // device info makes both entries carry the UNKNOWN position label.
        final List<BtMultiChannelGroupDevice> deviceList = new ArrayList<BtMultiChannelGroupDevice>() {{
            add(createBtMcGroupDevice(bravia, true, null));
            if (speakerDevice != null) {
                add(createBtMcGroupDevice(speakerDevice, false, null));
            }
        }};
        // The group name is the display name of the first device as shown for a Bluetooth
        // multi-channel group, and the group type is fixed to DOUBLE.
        return new SongPalServiceInfo()
                .setBtMcGroupDevices(deviceList)
                .setBtMcGroupName(DeviceUtil.getDisplayNameForDevice(bravia, DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL))
                .setBtMcProtocol(AlProtocol.SONGPAL_BLE.getLogName())
                .setBtMcGroupType(AlBtMcGroupInfo.Type.DOUBLE.getLabel());
    }

    /**
     * Builds a Bluetooth multi-channel record from a live group. btMcGroupModel.getDeviceModel()
     * is dereferenced for the name, so it must be present.
     */
    static SongPalServiceInfo createBtMcGroupServiceInfo(final Foundation foundation, final BtMcGroup btMcGroup,
                                                   final BtMcGroupModel btMcGroupModel) {
        final SongPalServiceInfo info = new SongPalServiceInfo()
                .setBtMcGroupId(String.valueOf(btMcGroup.getGroupId()))
                .setBtMcGroupName(DeviceUtil.getDisplayNameForDevice(btMcGroupModel.getDeviceModel().getDevice(), DeviceUtil.DeviceGroupStatus.BT_MULTI_CHANNEL))
                .setBtMcProtocol(AlProtocol.SONGPAL_BLE.getLogName())
                .setBtMcGroupType(AlBtMcGroupInfo.Type.fromGroupType(btMcGroup.getGroupType()).getLabel());
        // Without group info no member list is set at all, and the record still carries id, name,
        // protocol and type.
        if (btMcGroupModel.getGroupInfo() != null) {
            info.setBtMcGroupDevices(createBtMcGroupDevices(foundation, btMcGroup, btMcGroupModel.getGroupInfo()));
        }
        return info;
    }

    /**
     * Produces at most two entries, the master and one player, taking positions from the channel
     * data in btMcGroupInfo.
     */
    private static List<BtMultiChannelGroupDevice> createBtMcGroupDevices(final Foundation foundation, final BtMcGroup btMcGroup,
                                                   final BtMcGroupInfo btMcGroupInfo) {
        final List<BtMultiChannelGroupDevice> deviceList = new ArrayList<>();
        final DeviceId bravia = btMcGroup.getMasterId();

        // A master id with no registered device is skipped, so the list can start with the player
        // instead.
        final SpeakerDevice master = foundation.getDeviceRegistry().getDevice(bravia);
        if (master != null) {
            deviceList.add(createBtMcGroupDevice(master, true, btMcGroupInfo.getMasterInfo()));
        }

        // Copied into a list so the first player can be taken by index. An empty player set
        // returns the master-only list.
        final List<BtMcGroup.BtMcPlayerDeviceInfo> devices = new ArrayList<>(btMcGroup.getPlayers());
        if (devices.isEmpty()) {
            return deviceList;
        }

        // Only the first player is logged; any further players in the group are left out of the
        // record.
        final DeviceId clientDeviceId = devices.get(0).getDeviceId();

        final SpeakerDevice client = foundation.getDeviceRegistry().getDevice(clientDeviceId);
        // The player info is likewise the first value of getPlayerInfos(), not looked up by the
        // player's id, and no entry is added if there are no infos.
        final List<BtMcDeviceInfo> clientDeviceInfoList = new ArrayList<>(btMcGroupInfo.getPlayerInfos().values());
        if (client != null && !clientDeviceInfoList.isEmpty()) {
            deviceList.add(createBtMcGroupDevice(client, false, clientDeviceInfoList.get(0)));
        }

        return deviceList;
    }

    /**
     * The boolean becomes the master flag, 1 or 0, and the device info only decides the position
     * label.
     */
    private static BtMultiChannelGroupDevice createBtMcGroupDevice(Device device, boolean isBrviaOrSp, BtMcDeviceInfo clientDeviceInfo) {
        final BtMultiChannelGroupDevice btMcGroupDevice = new BtMultiChannelGroupDevice()
                .setBtAddress(getBluetoothAddress(device))
                .setBleHash(getBleHash(device))
                .setProtocols(getProtocols(device))
                .setDeviceId(device.getId().toString())
                .setDeviceName(getDeviceName(device))
                .setMaster(convertToInt(isBrviaOrSp))
                .setMultiChannelSupported(convertToInt(supportsMultiChannel(device)))
                .setMultiRoomSupported(convertToInt(supportsMultiRoom(device)))
                .setManufacturer(getManufacturer(device))
                .setModelName(getDeviceModelName(device))
                .setSoftwareVersion(getSoftwareVersion(device))
                .setMediaRendererUuid(getMediaRendererUuid(device));
        // With info, the label comes from the channel reported for that device; without it, the
        // label is UNKNOWN.
        if (clientDeviceInfo != null) {
            btMcGroupDevice.setPosition(AlBtMcGroupInfo.Position.fromChannel(clientDeviceInfo.getChannel()).getLabel());
        } else {
            btMcGroupDevice.setPosition(AlBtMcGroupInfo.Position.UNKNOWN.getLabel());
        }
        return btMcGroupDevice;
    }

    /**
     * Builds a broadcast group record with the broadcasting device as master followed by each
     * speaker.
     */
    static SongPalServiceInfo createBroadcastServiceInfo(final Device brBleDevice, Set<Device> speakers) {
        return new SongPalServiceInfo()
                .setBtBroadcastGroupDevices(createBroadcastGroupDevices(brBleDevice, speakers))
                .setBtBroadcastGroupName(DeviceUtil.getDisplayNameForDevice(brBleDevice, DeviceUtil.DeviceGroupStatus.BT_BROADCAST))
                .setBtBroadcastProtocol(AlProtocol.SONGPAL_BLE.getLogName());
    }

    /**
     * Unlike the registry-based builders, every device passed in is logged, and none is skipped.
     * Speaker order follows the Set's iteration order.
     */
    private static List<BtBroadcastGroupDevice> createBroadcastGroupDevices(final Device brBleDevice, Set<Device> speakers) {
        final List<BtBroadcastGroupDevice> deviceList = new ArrayList<>();
        deviceList.add(createBroadcastGroupDevice(brBleDevice, true));
        for (Device speaker : speakers) {
            deviceList.add(createBroadcastGroupDevice(speaker, false));
        }
        return deviceList;
    }

    /**
     * Creates the broadcast group service info that lists only the broadcast device itself.
     *
     * @param  brBleDevice the device bridge
     */

    static SongPalServiceInfo createBroadcastOnlyServiceInfo(final Device brBleDevice) {
        // Builds the same kind of record as createBroadcastGroupDevices but with a single-entry
        // list.
        final SongPalServiceInfo info = new SongPalServiceInfo()
                .setBtBroadcastGroupDevices(createSingleBroadcastDevices(brBleDevice))
                .setBtBroadcastGroupName(DeviceUtil.getDisplayNameForDevice(brBleDevice, DeviceUtil.DeviceGroupStatus.BT_BROADCAST))
                .setBtBroadcastProtocol(AlProtocol.SONGPAL_BLE.getLogName());
        // getCapability() is dereferenced directly here, so the device must have a Capability.
        // Only the volume depends on the BLE capability.
        final BleCapability bleCapability = brBleDevice.getCapability().getBleCapability();
        // When there is no BLE capability the volume stays unset.
        if (bleCapability != null) {
            // The volume level is recorded only while the device reports itself in the
            // BT_BROADCAST group state.
            if (GroupStatus.BT_BROADCAST.equals(bleCapability.getGroupStatus())) {
                info.setBtBroadcastVolume(String.valueOf(bleCapability.getVolumeLevel()));
            } else {
                // Any other group state writes the literal text "null", which is different from
                // the unset field used when BLE capability is missing.
                info.setBtBroadcastVolume("null");
            }
        }
        return info;
    }

    private static List<BtBroadcastGroupDevice> createSingleBroadcastDevices(final Device brBleDevice) {
        final List<BtBroadcastGroupDevice> deviceList = new ArrayList<>();
        deviceList.add(createBroadcastGroupDevice(brBleDevice, true));
        return deviceList;
    }

    /**
     * Every broadcast member gets the full device description; the flag passed in becomes the
     * master field.
     */
    private static BtBroadcastGroupDevice createBroadcastGroupDevice(Device device, boolean isBroadcast) {
        return new BtBroadcastGroupDevice()
                .setBtAddress(getBluetoothAddress(device))
                .setBleHash(getBleHash(device))
                .setProtocols(getProtocols(device))
                .setDeviceId(device.getId().toString())
                .setDeviceName(getDeviceName(device))
                .setMaster(convertToInt(isBroadcast))
                .setMultiChannelSupported(convertToInt(supportsMultiChannel(device)))
                .setMultiRoomSupported(convertToInt(supportsMultiRoom(device)))
                .setManufacturer(getManufacturer(device))
                .setModelName(getDeviceModelName(device))
                .setSoftwareVersion(getSoftwareVersion(device))
                .setMediaRendererUuid(getMediaRendererUuid(device));
    }

    /**
     * The caller's groupId is stored as the group name; no separate group id field is set here.
     */
    static SongPalServiceInfo createMultiRoomServiceInfo(Device master, Set<Device> slaves, String groupId) {
        return new SongPalServiceInfo()
                .setMrGroupDevices(createMultiRoomGroupDevices(master, slaves))
                .setMrGroupName(groupId)
                .setMrProtocol(AlProtocol.MUSIC_MULTI_ROOM.getLogName());
    }

    private static List<MultiRoomGroupDevice> createMultiRoomGroupDevices(Device master, Set<Device> slaves) {
        // Sized for the master plus every slave.
        List<MultiRoomGroupDevice> groupDevices = new ArrayList<>(slaves.size() + 1);
        List<Device> slaveList = new ArrayList<>(slaves);

        // The master is added first and marked 1; slaves follow in Set iteration order and are
        // marked 0.
        groupDevices.add(createMultiRoomGroupDevice(master, true));

        for (Device slave : slaveList) {
            groupDevices.add(createMultiRoomGroupDevice(slave, false));
        }

        return groupDevices;
    }

    /**
     * The shared per-device record for multi-room members, also used for members resolved from an
     * MrGroup.
     */
    private static MultiRoomGroupDevice createMultiRoomGroupDevice(Device device, boolean isMaster) {
        return new MultiRoomGroupDevice()
                .setMaster(convertToInt(isMaster))
                .setDeviceName(getDeviceName(device))
                .setModelName(getDeviceModelName(device))
                .setManufacturer(getManufacturer(device))
                .setSoftwareVersion(getSoftwareVersion(device))
                .setMediaRendererUuid(getMediaRendererUuid(device))
                .setBtAddress(getBluetoothAddress(device))
                .setBleHash(getBleHash(device))
                .setProtocols(getProtocols(device))
                .setMultiRoomSupported(convertToInt(supportsMultiRoom(device)))
                .setMultiChannelSupported(convertToInt(supportsMultiChannel(device)));
    }

    /**
     * create creates the serviceInfo to send to ActionLog by referring to all the
     * information of the source of MrGroup if possible.
     *
     * @param mrGroup    MrGroup
     * @param foundation Foundation
     * @return SongPalServiceInfo
     */
    static SongPalServiceInfo createMrGroupServiceInfo(MrGroup mrGroup, Foundation foundation) {
        // Unlike createMultiRoomServiceInfo, this sets both the group uuid as id and the group's
        // own name.
        return new SongPalServiceInfo()
                .setMrGroupDevices(createMrGroupDevices(mrGroup, foundation))
                .setMrGroupId(mrGroup.uuid.toString())
                .setMrGroupName(mrGroup.groupName)
                .setMrProtocol(AlProtocol.MUSIC_MULTI_ROOM.getLogName());
    }

    /**
     * Members are resolved by id through the registry. Any that cannot be found are skipped, with
     * a debug log, so the list may lack the master or some slaves.
     */
    private static List<MultiRoomGroupDevice> createMrGroupDevices(MrGroup mrGroup, Foundation foundation) {
        final List<MultiRoomGroupDevice> groupDevices = new ArrayList<>(mrGroup.slaveIds.size() + 1);

        final MultiRoomGroupDevice master = createMrGroupDevice(mrGroup.masterId, true, foundation);
        if (master != null) {
            groupDevices.add(master);
        } else {
            SpLog.debug(TAG, "createMrGroupDevices: master == null");
        }

        for (DeviceId id : mrGroup.slaveIds) {
            // A null entry in slaveIds is skipped before the registry is asked.
            if (id == null) {
                SpLog.debug(TAG, "createMrGroupDevices: id == null");
                continue;
            }
            final MultiRoomGroupDevice slave = createMrGroupDevice(id, false, foundation);
            if (slave != null) {
                groupDevices.add(slave);
            } else {
                SpLog.debug(TAG, "createMrGroupDevices: slave == null");
            }
        }

        return groupDevices;
    }

    /**
     * Returns null when the registry has no Device for the id; callers treat that as "leave this
     * member out".
     */
    private static MultiRoomGroupDevice createMrGroupDevice(DeviceId id, boolean isMaster, Foundation foundation) {
        final Device d = foundation.getDeviceRegistry().getDevice(id);
        if (d == null) {
            return null;
        }
        return createMultiRoomGroupDevice(d, isMaster);
    }

    /**
     * Multi-channelのグループ情報を経由して{@link SongPalServiceInfo}を生成する。
     *
     * @param mcGroup    グループ情報
     * @param foundation レジストリからデバイスのオブジェクトを取得するために使う
     * @return {@link SongPalServiceInfo}
     */
    static SongPalServiceInfo createMcGroupServiceInfo(McGroup mcGroup, Foundation foundation) {
        // mcGroup.getDeviceId() is dereferenced for the master id, so it must be set. The type
        // name is null when the group type is null or has no name mapping.
        return new SongPalServiceInfo()
                .setMcGroupDevices(createMcGroupDevices(mcGroup, foundation))
                .setMcMasterId(mcGroup.getDeviceId().toString())
                .setMcGroupName(mcGroup.getName())
                .setMcGroupType(getMcGroupTypeName(mcGroup))
                .setMcProtocol(AlProtocol.WIFI_MULTI_CHANNEL.getLogName());
    }

    /**
     * Multi-channelのグループタイプ名を取得する。
     *
     * @param mcGroup Multi-channelのグループ情報
     * @return グループタイプ名
     */
    private static String getMcGroupTypeName(McGroup mcGroup) {
        final GroupType groupType = mcGroup.getGroupType();

        if (groupType == null) {
            return null;
        }

        return getGroupTypeName(groupType);
    }

    /**
     * Multi-channelのグループタイプ名を取得する。
     *
     * @param groupType Multi-channelのグループタイプ
     * @return グループタイプ名
     */
    private static String getGroupTypeName(GroupType groupType) {
        // Only the three known group types have names; any other value gives null.
        switch (groupType) {
            case STEREO:
                return "stereo";
            case SURROUND_SINGLE_REAR:
                return "surroundSingleRear";
            case SURROUND_DOUBLE_REAR:
                return "surroundDoubleRear";
            default:
                return null;
        }
    }

    /**
     * Builds up to three entries: the master, then the device matching getUuid() as LEFT, then the
     * device matching getMasterUuid() as RIGHT.
     */
    private static List<MultiChannelGroupDevice> createMcGroupDevices(final McGroup mcGroup, final Foundation foundation) {
        final List<MultiChannelGroupDevice> groupDevices = new ArrayList<>();

        final McPosition masterPosition;
        // The null check comes first because a switch on a null enum throws NullPointerException.
        if (mcGroup.getGroupType() == null) {
            masterPosition = McPosition.UNKNOWN;
        } else switch (mcGroup.getGroupType()) {
            case STEREO:
                // In a stereo pair the master is LEFT when no other uuid is set and RIGHT
                // otherwise. For example a stereo group with a set getUuid() gives master RIGHT
                // and the uuid device LEFT.
                if (mcGroup.getUuid() == null) {
                    masterPosition = McPosition.LEFT;
                } else {
                    masterPosition = McPosition.RIGHT;
                }
                break;
            case SURROUND_SINGLE_REAR:
                masterPosition = McPosition.REAR;
                break;
            case SURROUND_DOUBLE_REAR:
                masterPosition = McPosition.FRONT;
                break;
            default:
                masterPosition = McPosition.UNKNOWN;
                break;
        }

        // The master is resolved by id, from the registry or from advertisement data, and skipped
        // if neither knows it.
        final MultiChannelGroupDevice master = createMcGroupDevice(mcGroup.getDeviceId(), true, masterPosition, foundation);
        if (master != null) {
            groupDevices.add(master);
        } else {
            SpLog.debug(TAG, "createMcGroupDevices: master == null");
        }

        final McPosition leftPosition = McPosition.LEFT;
        // Each side is resolved by UPnP uuid rather than id. A missing uuid and an unmatched uuid
        // are logged differently, but both leave that side out.
        if (mcGroup.getUuid() != null) {
            final MultiChannelGroupDevice left = createMcUuidDevice(mcGroup.getUuid(), false, leftPosition, foundation);
            if (left != null) {
                groupDevices.add(left);
            } else {
                SpLog.debug(TAG, "createMcGroupDevices: left == null(uuid valid)");
            }
        } else {
            SpLog.debug(TAG, "createMcGroupDevices: left == null");
        }

        final McPosition rightPosition = McPosition.RIGHT;
        if (mcGroup.getMasterUuid() != null) {
            final MultiChannelGroupDevice right = createMcUuidDevice(mcGroup.getMasterUuid(), false, rightPosition, foundation);
            if (right != null) {
                groupDevices.add(right);
            } else {
                SpLog.debug(TAG, "createMcGroupDevices: right == null(uuid valid)");
            }
        } else {
            SpLog.debug(TAG, "createMcGroupDevices: right == null");
        }

        return groupDevices;
    }

    /**
     * Prefers a registered SpeakerDevice and falls back to advertised Capability for the same id;
     * null means neither is known.
     */
    private static MultiChannelGroupDevice createMcGroupDevice(DeviceId id, boolean isMaster, McPosition position, Foundation foundation) {
        final SpeakerDevice device = foundation.getDeviceRegistry().getDevice(id);
        if (device != null) {
            // Registryに存在
            return createMcDevice(device, isMaster, position);
        } else {
            final Capability capability = foundation.getDeviceRegistry().getCapability(id);
            if (capability != null) {
                // Registryに存在しないが広告データが取得済み
                return createMcCapabilityDevice(id, capability, isMaster, position);
            }
        }
        return null;
    }

    /**
     * Advertisement-only members always report multi-room and multi-channel support as 1 and carry
     * no protocol list, since no Device exists to check.
     */
    private static MultiChannelGroupDevice createMcCapabilityDevice(DeviceId id, Capability capability, boolean isMaster, McPosition position) {
        return new MultiChannelGroupDevice()
                .setDeviceId(id.toString())
                .setDeviceName(getCapabilityDeviceName(capability))
                .setModelName(getCapabilityModelName(capability))
                .setManufacturer(getCapabilityManufacturer(capability))
                .setSoftwareVersion(getCapabilitySoftwareVersion(capability))
                .setMediaRendererUuid(getCapabilityUuid(capability))
                .setBtAddress(getCapabilityBluetoothAddress(capability))
                .setBleHash(getCapabilityBleHash(capability))
                .setMultiChannelSupported(1)
                .setMultiRoomSupported(1)
                .setPosition(position.getLabel())
                .setMaster(convertToInt(isMaster));
    }

    /**
     * Matches on the first UPnP uuid in each Capability; the first match wins, so duplicates later
     * in a scan are ignored.
     */
    private static MultiChannelGroupDevice createMcUuidDevice(UpnpUuid mcDeviceUuid, boolean isMaster, McPosition position, Foundation foundation) {
        final DeviceRegistry deviceRegistry = foundation.getDeviceRegistry();
        final java.util.Collection<Device> registeredDevices = deviceRegistry.getAllDevices();

        // getCapability() is dereferenced for every registered device, so each must have a
        // Capability. Registered devices are searched before advertisements, so a device known
        // both ways is built from its Device.
        for (Device registered : registeredDevices) {
            if (mcDeviceUuid.equals(registered.getCapability().getFirstUpnpUuid())) {
                return createMcDevice(registered, isMaster, position);
            }
        }

        // Ids whose Capability is null are skipped.
        final Set<DeviceId> idSetFromAdvertisements = deviceRegistry.getDeviceIds();
        for (DeviceId idFromAdvertisement : idSetFromAdvertisements) {
            final Capability capability = foundation.getDeviceRegistry().getCapability(idFromAdvertisement);
            if (capability != null) {
                if (mcDeviceUuid.equals(capability.getFirstUpnpUuid())) {
                    return createMcCapabilityDevice(idFromAdvertisement, capability, isMaster, position);
                }
            }
        }
        return null;
    }

    /**
     * The full per-device record for multi-channel members, adding the position label and master
     * flag to the common device fields.
     */
    private static MultiChannelGroupDevice createMcDevice(final Device device, final boolean isMaster, final McPosition position) {
        return new MultiChannelGroupDevice()
                .setDeviceId(device.getId().toString())
                .setDeviceName(getDeviceName(device))
                .setModelName(getDeviceModelName(device))
                .setManufacturer(getManufacturer(device))
                .setSoftwareVersion(getSoftwareVersion(device))
                .setMediaRendererUuid(getMediaRendererUuid(device))
                .setBtAddress(getBluetoothAddress(device))
                .setBleHash(getBleHash(device))
                .setProtocols(getProtocols(device))
                .setMultiChannelSupported(convertToInt(supportsMultiChannel(device)))
                .setMultiRoomSupported(convertToInt(supportsMultiRoom(device)))
                .setPosition(position.getLabel())
                .setMaster(convertToInt(isMaster));
    }

    /**
     * Builds a Wi-Fi multi-channel record from devices the caller already holds. master and type
     * must not be null, since master is dereferenced and a switch on a null enum throws
     * NullPointerException; left and right may each be null.
     */
    static SongPalServiceInfo createWifiMcServiceInfo(Device master, Device left, Device right, Foundation foundation, String groupId, GroupType type) {
        final List<MultiChannelGroupDevice> groupDevices = new ArrayList<>();

        final McPosition masterPosition;
        // Same position rule as createMcGroupDevices: in stereo the master is LEFT when there is
        // no left device, otherwise RIGHT.
        switch (type) {
            case STEREO:
                if (left == null) {
                    masterPosition = McPosition.LEFT;
                } else {
                    masterPosition = McPosition.RIGHT;
                }
                break;
            case SURROUND_SINGLE_REAR:
                masterPosition = McPosition.REAR;
                break;
            case SURROUND_DOUBLE_REAR:
                masterPosition = McPosition.FRONT;
                break;
            default:
                masterPosition = McPosition.UNKNOWN;
                break;
        }
        // The master is always added first, followed by left and right if present.
        groupDevices.add(createMcDevice(master, true, masterPosition));

        if (left != null) {
            groupDevices.add(createMcDevice(left, false, McPosition.LEFT));
        }

        if (right != null) {
            groupDevices.add(createMcDevice(right, false, McPosition.RIGHT));
        }

        // groupId is stored as the group name, as in createMultiRoomServiceInfo.
        return new SongPalServiceInfo()
                .setMcGroupDevices(groupDevices)
                .setMcMasterId(master.getId().toString())
                .setMcGroupName(groupId)
                .setMcGroupType(getGroupTypeName(type))
                .setMcProtocol(AlProtocol.WIFI_MULTI_CHANNEL.getLogName());
    }

    /**
     * Name lookup order: Capability network name, then Capability Bluetooth name, then the UPnP
     * friendly name, then the Tandem capability name.
     */
    private static String getDeviceName(Device device) {
        final Capability capa = device.getCapability();
        String name;

        if (SafeArgsCheck.allNotNull(capa)) {
            name = getCapabilityDeviceName(capa);
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }

        // Once a UPnP description exists its result is returned as is, even null, so the Tandem
        // name is read only for devices without one.
        if (hasUpnpDescription(device)) {
            return getUpnpDeviceName(device.getUpnp().getDescriptionContent());
        }

        final Tandem tandem = device.getTandem();
        if (tandem != null && tandem.getCapability() != null) {
            name = tandem.getCapability().deviceName;
            if (!TextUtils.isEmpty(name)) {
                SpLog.verbose(TAG, "deviceNameOf(device): returns btDeviceName from tandem capability");
                return name;
            }
        }

        SpLog.debug(TAG, "deviceNameOf(device): cannot get device name");
        return null;
    }

    /**
     * Network name first, then Bluetooth name; an empty string counts as missing, so a blank
     * network name falls through.
     */
    private static String getCapabilityDeviceName(final Capability capability) {
        String name = capability.getNetworkDeviceName();
        if (!TextUtils.isEmpty(name)) {
            SpLog.verbose(TAG, "deviceNameOf(capa): returns capa.getNetworkDeviceName()");
            return name;
        }

        name = capability.getBtDeviceName();
        if (!TextUtils.isEmpty(name)) {
            SpLog.verbose(TAG, "deviceNameOf(capa): returns capa.getBtDeviceName()");
            return name;
        }

        SpLog.debug(TAG, "deviceNameOf(capa): cannot get device name");
        return null;
    }

    /**
     * Capability model name first. Otherwise, if a UPnP description exists, its model name is
     * returned, whether empty or not.
     */
    private static String getDeviceModelName(Device device) {
        Capability capa = device.getCapability();
        String model;

        if (capa != null) {
            model = getCapabilityModelName(capa);
            if (!TextUtils.isEmpty(model)) {
                SpLog.verbose(TAG, "modelOf(device): returns capa.getModelName()");
                return model;
            }
        }

        if (hasUpnpDescription(device)) {
            return getUpnpModelName(device.getUpnp().getDescriptionContent());
        }

        SpLog.debug(TAG, "modelOf(device): cannot get model name");
        return null;
    }

    /**
     * A plain passthrough; the result may be null or empty, and getDeviceModelName does the empty
     * check.
     */
    private static String getCapabilityModelName(Capability capa) {
        return capa.getModelName();
    }

    /**
     * Capability first, then the UPnP manufacturer; null when neither source has a value.
     */
    private static String getManufacturer(Device device) {
        String manufacturer;
        final Capability capa = device.getCapability();

        if (capa != null) {
            manufacturer = getCapabilityManufacturer(capa);
            if (!TextUtils.isEmpty(manufacturer)) {
                return manufacturer;
            }
        }

        if (hasUpnpDescription(device)) {
            return getUpnpManufacturer(device.getUpnp().getDescriptionContent());
        }

        SpLog.debug(TAG, "manufacturerOf(device): cannot get manufacturer");
        return null;
    }

    /**
     * getProtocols() is dereferenced, so a Capability with an empty manufacturer must still have a
     * protocol list.
     */
    private static String getCapabilityManufacturer(Capability capa) {
        String manufacturer;
        manufacturer = capa.getManufacture();
        if (!TextUtils.isEmpty(manufacturer)) {
            SpLog.verbose(TAG, "manufacturerOf(capa): returns capa.getManufacture()");
            return manufacturer;
        }
        // A Capability with no manufacturer but at least one protocol gets a fixed manufacturer
        // string, so such devices never fall through to UPnP.
        if (capa.getProtocols().size() > 0) {
            SpLog.verbose(TAG, "manufacturerOf(capa): the device supports example vendor's protocol");
            return "Example Vendor Ltd";
        }
        SpLog.debug(TAG, "manufacturerOf(capa): unknown");
        return null;
    }

    /**
     * Capability firmware version first, then the version in Scalar system information; an empty
     * string at either step counts as missing.
     */
    private static String getSoftwareVersion(Device device) {
        Capability capa = device.getCapability();
        if (SafeArgsCheck.allNotNull(capa)) {
            String version = getCapabilitySoftwareVersion(capa);
            if (!TextUtils.isEmpty(version)) {
                SpLog.verbose(TAG, "softwareVersionOf(device): from Capability");
                return version;
            }
        }

        final Scalar scalar = device.getScalar();
        if (scalar != null && scalar.getSystemInformation() != null) {
            String version = scalar.getSystemInformation().getVersion();
            if (!TextUtils.isEmpty(version)) {
                SpLog.verbose(TAG, "softwareVersionOf(device): from Scalar");
                return version;
            }
        }

        SpLog.debug(TAG, "softwareVersionOf: cannot get software version");
        return null;
    }

    /**
     * Turns an empty firmware string into null so callers can test with a single null check.
     */
    private static String getCapabilitySoftwareVersion(Capability capa) {
        String sv = capa.getFirmwareVersion();
        if (!TextUtils.isEmpty(sv)) {
            return sv;
        }
        SpLog.debug(TAG, "softwareVersionOf(capa): cannot get software version");
        return null;
    }

    /**
     * The UPnP uuid is taken only from Capability, never from the UPnP description; no Capability
     * gives null.
     */
    private static String getMediaRendererUuid(Device device) {
        final Capability capa = device.getCapability();
        if (capa == null) {
            SpLog.debug(TAG, "mediaRendererUuidOf(device): capa == null");
            return null;
        }
        return getCapabilityUuid(capa);
    }

    /**
     * Only the first uuid is used. A uuid whose text is empty is reported as null, the same as no
     * uuid.
     */
    private static String getCapabilityUuid(Capability capa) {
        UpnpUuid uuid = capa.getFirstUpnpUuid();
        if (uuid == null || TextUtils.isEmpty(uuid.toString())) {
            SpLog.verbose(TAG, "mediaRendererUuidOf: uuid == null || TextUtils.isEmpty(uuid.toString())");
            return null;
        }
        return uuid.toString();
    }

    /**
     * Only the first Bluetooth address is used, taken from Capability.
     */
    private static String getBluetoothAddress(Device device) {
        final Capability capa = device.getCapability();
        if (capa == null) {
            SpLog.debug(TAG, "bluetoothAddressOf(device): capa == null");
            return null;
        }
        return getCapabilityBluetoothAddress(capa);
    }

    /**
     * An address whose text is empty is treated the same as no address.
     */
    private static String getCapabilityBluetoothAddress(Capability capa) {
        BdAddress address = capa.getFirstBdAddress();
        if (address == null || TextUtils.isEmpty(address.toString())) {
            SpLog.verbose(TAG, "bluetoothAddressOf: address == null || TextUtils.isEmpty(address.toString())");
            return null;
        }
        return address.toString();
    }

    /**
     * The BLE hash comes only from Capability; without one the field is null.
     */
    private static String getBleHash(Device device) {
        final Capability capa = device.getCapability();
        if (capa == null) {
            SpLog.debug(TAG, "bleHashOf(device): capa == null");
            return null;
        }
        return getCapabilityBleHash(capa);
    }

    /**
     * Returns the hash as eight uppercase hex digits, or null when there is no hash.
     */
    private static String getCapabilityBleHash(final Capability capa) {
        BleHash blehash = capa.getBleHash();
        if (blehash == null) {
            SpLog.verbose(TAG, "bleHashOf(capa): blehash == null)");
            return null;
        } else {
            // %08x zero-pads to eight digits and Locale.ENGLISH keeps the uppercase letters
            // locale-independent; for example a value of 0x1a2b becomes "00001A2B".
            final String hash = String.format("%08x", blehash.getValue()).toUpperCase(Locale.ENGLISH);
            // If getValue() returns a null object, %x formats it as the text "null"; this check
            // maps that text back to a real null.
            if ("null".equalsIgnoreCase(hash)) {
                SpLog.verbose(TAG, "bleHashOf(capa): \"null\".equals(hash)");
                return null;
            }
            return hash;
        }
    }

    /**
     * Multi-room support is read from the UPnP group service and is false for a device with no
     * UPnP description.
     */
    private static boolean supportsMultiRoom(Device device) {
        if (hasUpnpDescription(device)) {
            return device.getUpnp().hasGroup();
        } else {
            return false;
        }
    }

    /**
     * Same rule for multi-channel: only a UPnP device with a description can report true.
     */
    private static boolean supportsMultiChannel(Device device) {
        if (hasUpnpDescription(device)) {
            return device.getUpnp().hasMultiChannel();
        } else {
            return false;
        }
    }

    /**
     * Protocols are always listed in the same order: UPnP and its services first, then Scalar,
     * Tandem over SPP, BLE and Tandem over IP. For example a UPnP device with rendering control
     * and Scalar gives the log names of UPNP, DLNA and SCALAR_WEB_API, in that order.
     */
    private static List<String> getProtocols(Device device) {
        // Nine entries are possible, so the list grows past its starting capacity of 8 when all
        // are present.
        List<String> protocols = new ArrayList<>(8);

        // Unlike supportsMultiRoom, these checks need only the UPnP object, not its description; a
        // missing description only drops INFO_SERVER.
        if (device.getUpnp() != null) {
            protocols.add(AlProtocol.UPNP.getLogName());
            if (device.getUpnp().hasRenderingControl()) {
                protocols.add(AlProtocol.DLNA.getLogName());
            }
            if (device.getUpnp().hasGroup()) {
                protocols.add(AlProtocol.MUSIC_MULTI_ROOM.getLogName());
            }
            if (device.getUpnp().hasMultiChannel()) {
                protocols.add(AlProtocol.WIFI_MULTI_CHANNEL.getLogName());
            }

            DescriptionContent des = device.getUpnp().getDescriptionContent();
            if (des != null) {
                if (des.isInfoServerSupported()) {
                    protocols.add(AlProtocol.INFO_SERVER.getLogName());
                }
            }
        }
        final Scalar scalar = device.getScalar();
        if (scalar != null) {
            protocols.add(AlProtocol.SCALAR_WEB_API.getLogName());
        }
        // Tandem is checked per transport, so a device reachable over both SPP and IP lists both
        // TANDEM_BT and TANDEM_IP.
        if (device.getTandem(Transport.SPP) != null) {
            protocols.add(AlProtocol.TANDEM_BT.getLogName());
        }
        if (device.getBleDevice() != null) {
            protocols.add(AlProtocol.SONGPAL_BLE.getLogName());
        }
        if (device.getTandem(Transport.IP) != null) {
            protocols.add(AlProtocol.TANDEM_IP.getLogName());
        }

        return protocols;
    }

    private static List<String> getCapabilityProtocols(final Capability capa) {
        final List<String> protocols = new ArrayList<>(8);
        return protocols;
    }

    /**
     * True only when the device has a UPnP object and that object has a description; most UPnP
     * fallbacks above check this first.
     */
    private static boolean hasUpnpDescription(Device device) {

        if (device.getUpnp() == null) {
            SpLog.verbose(TAG, "hasUpnpDescription: device.getUpnpApi() == null");
            return false;
        }

        if (device.getUpnp().getDescriptionContent() == null) {
            SpLog.debug(TAG, "hasUpnpDescription: device.getUpnpApi().getDescriptionContent() == null");
            return false;
        }
        return true;
    }

    /**
     * Every boolean in the log records goes through here, so flags are always 1 for true and 0 for
     * false.
     */
    private static int convertToInt(boolean v) {
        return v ? 1 : 0;
    }

    /**
     * Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard. The value comes
     * from the configuration at first call and is not re-read if a keyboard is attached later.
     */
    private static boolean hasHardwareKeyboard() {
        if (hasKeyboard == null) {
            hasKeyboard = SongPal.getInstance().getResources().getConfiguration().keyboard
                    != Configuration.KEYBOARD_NOKEYS;
        }
        return hasKeyboard;
    }

    /**
     * Asks PackageManager once whether the phone declares the NFC feature and caches the answer.
     */
    private static boolean hasNfc() {
        if (nfcSupported == null) {
            nfcSupported = SongPal.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
        }
        return nfcSupported;
    }

    /**
     * Cached like hasNfc; reports whether the accelerometer feature is declared.
     */
    private static boolean hasAccelerometer() {
        if (accelerometerSupported == null) {
            accelerometerSupported = SongPal.getInstance().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        }
        return accelerometerSupported;
    }

    /**
     * Not cached, unlike the other checks, so each call asks SystemFeature again.
     */
    private static boolean hasSystemFeature() {
        return SystemFeature.isBleSupported();
    }

    /**
     * Cached like hasNfc; reports whether the gyroscope feature is declared.
     */
    private static boolean hasGyroscope() {
        if (gyroscopeSupported == null) {
            gyroscopeSupported = SongPal.getInstance().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        }
        return gyroscopeSupported;
    }

    /**
     * Filled from the default display on first call, through the application's WindowManager.
     */
    private static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            WindowManager wm = (WindowManager) SongPal.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            displayMetrics = metrics;
        }
        return displayMetrics;
    }

    /**
     * Filled on first call from the default display's real size, in pixels.
     */
    private static Point getRealDisplaySize() {
        if (realDisplaySize == null) {
            WindowManager wm = (WindowManager) SongPal.getInstance().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            Point size = new Point();
            display.getRealSize(size);
            realDisplaySize = size;
        }
        return realDisplaySize;
    }

    /**
     * Media servers have no Capability, so every field comes from the UPnP description. Software
     * version, Bluetooth address and protocols are written as explicit nulls.
     */
    static SongPalServiceInfo createDmsServiceInfo(Dms dms) {
        return new SongPalServiceInfo()
                .setDeviceName(getDmsDeviceName(dms))
                .setModelName(getDmsModelName(dms))
                .setManufacturer(getDmsManufacturer(dms))
                .setSoftwareVersion(null)
                .setDmsUuid(getDmsUuid(dms))
                .setBtAddress(null /* btAddress */)
                .setProtocols((List<String>) null)
                .setMultiRoomSupported(convertToInt(isDmsMultiRoomCapable(dms)))
                .setMultiChannelSupported(convertToInt(isDmsMultiChannelCapable(dms)));
    }

    /**
     * Each Dms getter returns null, or false for the flags, when the server has no description.
     */
    private static String getDmsDeviceName(Dms dms) {
        if (hasDmsDescription(dms)) {
            return getUpnpDeviceName(dms.getDescriptionContent());
        }

        SpLog.debug(TAG, "deviceNameOf: cannot get device name");
        return null;
    }

    private static String getDmsModelName(Dms dms) {
        if (hasDmsDescription(dms)) {
            return getUpnpModelName(dms.getDescriptionContent());
        }

        SpLog.debug(TAG, "modelOf: cannot get model name");
        return null;
    }

    private static String getDmsManufacturer(Dms dms) {
        if (hasDmsDescription(dms)) {
            return getUpnpManufacturer(dms.getDescriptionContent());
        }

        SpLog.debug(TAG, "manufacturerOf: cannot get manufacturer");
        return null;
    }

    /**
     * The uuid comes from the Dms object itself, but only once a description exists; an empty uuid
     * gives null.
     */
    private static String getDmsUuid(Dms dms) {
        if (hasDmsDescription(dms)) {
            String uuid = dms.getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                SpLog.verbose(TAG, "mediaRendererUuidOf: returns dms.getUuid()");
                return uuid;
            }
        }

        SpLog.debug(TAG, "mediaRendererUuidOf: cannot get mediaRenderer uuid");
        return null;
    }

    /**
     * Unlike supportsMultiRoom, these flags come from the description content, not from group or
     * multi-channel services.
     */
    private static boolean isDmsMultiRoomCapable(Dms dms) {
        if (hasDmsDescription(dms)) {
            return dms.getDescriptionContent().isMultiRoomSupported();
        }

        return false;
    }

    private static boolean isDmsMultiChannelCapable(Dms dms) {
        if (hasDmsDescription(dms)) {
            return dms.getDescriptionContent().isMultiChannelSupported();
        }

        return false;
    }

    /**
     * Logs under the hasUpnpDescription name so both description checks read alike in logs.
     */
    private static boolean hasDmsDescription(Dms dms) {
        if (dms.getDescriptionContent() == null) {
            SpLog.debug(TAG, "hasUpnpDescription(dms): dms.getDescriptionContent() == null");
            return false;
        }
        return true;
    }

    /**
     * The three UPnP readers below each take one description field and turn an empty string into
     * null.
     */
    private static String getUpnpDeviceName(DescriptionContent descriptionContent) {
        String name;
        name = descriptionContent.friendlyName;
        if (!TextUtils.isEmpty(name)) {
            SpLog.verbose(TAG, "deviceNameOfUpnp: descriptionContent.friendlyName");
            return name;
        }

        SpLog.debug(TAG, "deviceNameOfUpnp: cannot get device name");
        return null;
    }

    private static String getUpnpModelName(DescriptionContent descriptionContent) {
        String model;
        model = descriptionContent.modelName;
        if (!TextUtils.isEmpty(model)) {
            SpLog.verbose(TAG, "modelOfUpnp: returns descriptionContent.modelName");
            return model;
        }

        SpLog.debug(TAG, "modelOfUpnp: cannot get model name");
        return null;
    }

    private static String getUpnpManufacturer(DescriptionContent descriptionContent) {
        String manufacturer;
        manufacturer = descriptionContent.manufacturer;
        if (!TextUtils.isEmpty(manufacturer)) {
            SpLog.verbose(TAG, "manufacturerOfUpnp: returns descriptionContent.modelName");
            return manufacturer;
        }

        SpLog.debug(TAG, "manufacturerOfUpnp: cannot get manufacturer");
        return null;
    }

    /**
     * Album title, album artist and artist are set to "-", so they always read as dashes in the
     * log; only the duration reflects the player.
     */
    static SongPalMusicMetaContentInfo createMusicMetaInfo(final PlayerModel player) {
        SongPalMusicMetaContentInfo metaContentInfo = new SongPalMusicMetaContentInfo();
        metaContentInfo.setAlbumTitle("-");
        metaContentInfo.setAlbumArtist("-");
        metaContentInfo.setArtist("-");
        // With no duration the field is left unset rather than set to zero.
        if (player.getDuration() == null) {
            SpLog.verbose(TAG, "PlayingMusicMetaParam: player.duration == null");
        } else {
            // The player gives seconds and the log takes milliseconds; for example 215 seconds
            // becomes 215000.
            metaContentInfo.setDuration(TimeUnit.MILLISECONDS.convert(
                    player.getDuration().longValue(), TimeUnit.SECONDS));
        }

        return metaContentInfo;
    }

    /**
     * Copies technical details of a local file into the log record, with the text fields filled
     * with "-".
     */
    static SongPalMusicMetaContentInfo createPlayItemMusicMetaInfo(final PlayItemInfo playItemInfo) {
        // Checks that the file path is set before anything is built, although the path itself is
        // not logged.
        ArgsCheck.notNull(playItemInfo.filePath);
        SongPalMusicMetaContentInfo metaContentInfo = new SongPalMusicMetaContentInfo();
        metaContentInfo.setTrackGenre("-");
        metaContentInfo.setAlbumArtist("-");
        metaContentInfo.setArtist("-");

        metaContentInfo.setBitRate(playItemInfo.bitrate);
        metaContentInfo.setBitsPerSample(playItemInfo.bitDepth);

        // Codec and format are mapped to their log names, not logged as raw values.
        metaContentInfo.setCodecName(AlMediaFile.Codec.fromMediaCodec(playItemInfo.codec).getLogName());

        // Duration is copied as given, without the seconds-to-milliseconds conversion used in
        // createMusicMetaInfo.
        metaContentInfo.setDuration(playItemInfo.duration);

        metaContentInfo.setFormat(AlMediaFile.Format.fromMediaFormat(playItemInfo.format).getLogName());
        metaContentInfo.setSamplingFrequency(playItemInfo.sampleRate);
        metaContentInfo.setAlbumTitle("-");
        metaContentInfo.setContentId("-");
        // Both booleans are written as 1 or 0 inline, matching convertToInt.
        metaContentInfo.setSpLin(playItemInfo.spLin ? 1 : 0);
        metaContentInfo.setUsbDac(playItemInfo.usbDac ? 1 : 0);

        return metaContentInfo;
    }

    /**
     * Returns null when the foundation service is not available or has no DeviceModel for the id;
     * otherwise returns that model's PlayerModel, which may itself be null.
     */
    static PlayerModel retrievePlayerModel(DeviceId deviceId) {
        FoundationService service = LoggerWrapper.getFoundationService();
        if (service == null) {
            SpLog.debug(TAG, "retrievePlayerModel: service == null");
            return null;
        } else {
            DeviceModel dModel = service.getDeviceModel(deviceId);
            if (dModel == null) {
                SpLog.debug(TAG, "retrievePlayerModel: dModel == null");
                return null;
            }
            return dModel.getPlayerModel();
        }
    }

    /**
     * Same lookup pattern as retrievePlayerModel, returning the current zone of the device's
     * ZoneModel, or null at any missing step.
     */
    static Zone retrieveTargetZone(DeviceId deviceId) {
        FoundationService service = LoggerWrapper.getFoundationService();
        if (service == null) {
            SpLog.debug(TAG, "retrieveTargetZone: service == null");
            return null;
        }
        ZoneModel zModel = service.getZoneModel(deviceId);
        if (zModel == null) {
            SpLog.verbose(TAG, "retrieveTargetZone: zone model == null");
            return null;
        }
        return zModel.getCurrentZone();
    }

    /**
     * Multi-channel positions; only the lowercase label reaches the log, through setPosition.
     */
    private enum McPosition {
        REAR("rear"),
        FRONT("front"),
        LEFT("left"),
        RIGHT("right"),
        UNKNOWN("unknown");

        /**
         * The text written for this position; fixed per constant.
         */
        private final String label;

        McPosition(String label) {
            this.label = label;
        }

        private String getLabel() {
            return label;
        }
    }
}
