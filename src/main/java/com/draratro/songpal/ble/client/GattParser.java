/*
 * Builds typed characteristic values from raw GATT bytes and logs the GATT events of one device.
 * The static create maps each CharacteristicUuid constant to a new instance of its own
 * Characteristic subclass; parse runs that lookup on the characteristic UUID, stamps the service,
 * then lets the subclass read the bytes, returning null at either failing step. As a
 * GattEventHandler, every callback only writes a debug line through trace, prefixed with the
 * address of the BleGattDevice given at construction. The only field is final, so neither parse
 * nor the handlers carry anything from one call to the next.
 */
package com.draratro.songpal.ble.client;

import com.draratro.songpal.ble.client.characteristic.BlancFotaDataSink;
import com.draratro.songpal.ble.client.characteristic.BlancFotaReadyTransfer;
import com.draratro.songpal.ble.client.characteristic.BluetoothConnection;
import com.draratro.songpal.ble.client.characteristic.BluetoothLeMode;
import com.draratro.songpal.ble.client.characteristic.BluetoothLeModeStatus;
import com.draratro.songpal.ble.client.characteristic.BluetoothMode;
import com.draratro.songpal.ble.client.characteristic.BluetoothPublicAddress;
import com.draratro.songpal.ble.client.characteristic.CompleteBluetoothFriendlyName;
import com.draratro.songpal.ble.client.characteristic.ConnectionControl;
import com.draratro.songpal.ble.client.characteristic.ConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.Destination;
import com.draratro.songpal.ble.client.characteristic.DetermineMtu;
import com.draratro.songpal.ble.client.characteristic.DmrUuid;
import com.draratro.songpal.ble.client.characteristic.GroupControl;
import com.draratro.songpal.ble.client.characteristic.GroupControlBroadcast;
import com.draratro.songpal.ble.client.characteristic.GroupStatus;
import com.draratro.songpal.ble.client.characteristic.GroupStatusBroadcast;
import com.draratro.songpal.ble.client.characteristic.IpInformation;
import com.draratro.songpal.ble.client.characteristic.Ipv4Address;
import com.draratro.songpal.ble.client.characteristic.Ipv6Address;
import com.draratro.songpal.ble.client.characteristic.KeyInformation;
import com.draratro.songpal.ble.client.characteristic.LeAdPacketIdentifier;
import com.draratro.songpal.ble.client.characteristic.LeAdPacketIdentifierLeft;
import com.draratro.songpal.ble.client.characteristic.LeAdPacketIdentifierRight;
import com.draratro.songpal.ble.client.characteristic.LeAudioSwitchSupportedCompatibility;
import com.draratro.songpal.ble.client.characteristic.MasterBroadcastCapability;
import com.draratro.songpal.ble.client.characteristic.ModelFeatures;
import com.draratro.songpal.ble.client.characteristic.NotificationTrigger;
import com.draratro.songpal.ble.client.characteristic.NumberOfPlayer;
import com.draratro.songpal.ble.client.characteristic.NwSettingStatus;
import com.draratro.songpal.ble.client.characteristic.OptimalMtu;
import com.draratro.songpal.ble.client.characteristic.OutOfBandMode;
import com.draratro.songpal.ble.client.characteristic.OutOfBandPreparation;
import com.draratro.songpal.ble.client.characteristic.PairingStatus;
import com.draratro.songpal.ble.client.characteristic.PasswordInformation;
import com.draratro.songpal.ble.client.characteristic.ReadyToStartInitialCommunication;
import com.draratro.songpal.ble.client.characteristic.RoleOfDevice;
import com.draratro.songpal.ble.client.characteristic.SeedsSigningAndDeviceRegistration;
import com.draratro.songpal.ble.client.characteristic.SeedsSigningAndDeviceRegistrationStatus;
import com.draratro.songpal.ble.client.characteristic.SeedsSigningDeviceInformation;
import com.draratro.songpal.ble.client.characteristic.SshAcsCableConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.SshAcsCableConnectionTrigger;
import com.draratro.songpal.ble.client.characteristic.SshAcsSupportInfo;
import com.draratro.songpal.ble.client.characteristic.SshAcsSupportInfoGetTrigger;
import com.draratro.songpal.ble.client.characteristic.SshAcsTestTonePlaybackTrigger;
import com.draratro.songpal.ble.client.characteristic.SshAcsTvSpeakerSettingTrigger;
import com.draratro.songpal.ble.client.characteristic.SshAcsTvSpeakerStatus;
import com.draratro.songpal.ble.client.characteristic.SshConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.SshDeviceId;
import com.draratro.songpal.ble.client.characteristic.SshFirmwareVersion;
import com.draratro.songpal.ble.client.characteristic.SshHdmiArcConnectionStatus;
import com.draratro.songpal.ble.client.characteristic.SshHdmiArcConnectionTrigger;
import com.draratro.songpal.ble.client.characteristic.SshHdmiConnectedDeviceHashValueStatus;
import com.draratro.songpal.ble.client.characteristic.SshHdmiConnectedDeviceHashValueTrigger;
import com.draratro.songpal.ble.client.characteristic.SshInterfaceVersion;
import com.draratro.songpal.ble.client.characteristic.SshLaunchTvFunctionTrigger;
import com.draratro.songpal.ble.client.characteristic.SshNetworkSettingsCapability;
import com.draratro.songpal.ble.client.characteristic.SshOobeModeChangeTrigger;
import com.draratro.songpal.ble.client.characteristic.SshOobeModeStatus;
import com.draratro.songpal.ble.client.characteristic.SshPairingCheck;
import com.draratro.songpal.ble.client.characteristic.SshRsaPublicInformation;
import com.draratro.songpal.ble.client.characteristic.SshRsaPublicInformationGenerationTrigger;
import com.draratro.songpal.ble.client.characteristic.SshServiceVersion;
import com.draratro.songpal.ble.client.characteristic.SshSetupCompletionFlag;
import com.draratro.songpal.ble.client.characteristic.SshTerminalAndSpeakersCapability;
import com.draratro.songpal.ble.client.characteristic.SshTvPowerStatus;
import com.draratro.songpal.ble.client.characteristic.SshTvPowerTrigger;
import com.draratro.songpal.ble.client.characteristic.SshTvProductCode;
import com.draratro.songpal.ble.client.characteristic.SshTvProductCodeTrigger;
import com.draratro.songpal.ble.client.characteristic.SsidInformation;
import com.draratro.songpal.ble.client.characteristic.SssFotaDataSink;
import com.draratro.songpal.ble.client.characteristic.SssFotaNotification;
import com.draratro.songpal.ble.client.characteristic.SssFotaRequest;
import com.draratro.songpal.ble.client.characteristic.SyncBluetoothFriendlyNameIndex;
import com.draratro.songpal.ble.client.characteristic.TandemData;
import com.draratro.songpal.ble.client.characteristic.TandemDataAcc;
import com.draratro.songpal.ble.client.characteristic.TandemFiestableFromAcc;
import com.draratro.songpal.ble.client.characteristic.TandemFiestableToAcc;
import com.draratro.songpal.ble.client.characteristic.TandemHpcFromAcc;
import com.draratro.songpal.ble.client.characteristic.TandemHpcToAcc;
import com.draratro.songpal.ble.client.characteristic.TandemLargeData;
import com.draratro.songpal.ble.client.characteristic.TandemLargeDataAcc;
import com.draratro.songpal.ble.client.characteristic.TandemMcFromAcc;
import com.draratro.songpal.ble.client.characteristic.TandemMcToAcc;
import com.draratro.songpal.ble.client.characteristic.TandemShot;
import com.draratro.songpal.ble.client.characteristic.TandemShotAcc;
import com.draratro.songpal.ble.client.characteristic.TandemSshFromAcc;
import com.draratro.songpal.ble.client.characteristic.TandemSshToAcc;
import com.draratro.songpal.ble.client.characteristic.TargetAnnouncementLeAd;
import com.draratro.songpal.ble.client.characteristic.WritableValueLength;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.util.UUID;

/**
 * Turns the bytes a GATT server sends into the Characteristic object of their UUID, and traces the
 * GATT events of one device.
 */
final class GattParser implements GattEventHandler {

    /**
     * Shared by the parse warnings and the event traces, so both appear under this class's simple
     * name in the log.
     */
    private static final String TAG = GattParser.class.getSimpleName();

    /**
     * Read only for its address inside trace; create and parse never touch it.
     */
    private final BleGattDevice device;

    /**
     * device must not be null, because every handler calls trace, which dereferences it.
     */
    GattParser(BleGattDevice device) {
        this.device = device;
    }

    /**
     * A new, empty characteristic object for the UUID; null for UNKNOWN.
     */
    static Characteristic create(CharacteristicUuid uuid) {
        // A null uuid throws NullPointerException here, as any switch on an enum does; parse
        // supplies the result of CharacteristicUuid.fromUuid. Every branch builds a new object, so
        // no parsed value is ever shared between two reads. A constant added to CharacteristicUuid
        // without a case here makes parse drop that characteristic as unknown.
        switch (uuid) {
            // The cases run in alphabetical order of constant name.
            case BLANC_FOTA_DATA_SINK:
                return new BlancFotaDataSink();
            case BLANC_FOTA_READY_TRANSFER:
                return new BlancFotaReadyTransfer();
            case BLUETOOTH_CONNECTION:
                return new BluetoothConnection();
            case BLUETOOTH_LE_MODE:
                return new BluetoothLeMode();
            case BLUETOOTH_LE_MODE_STATUS:
                return new BluetoothLeModeStatus();
            case BLUETOOTH_MODE:
                return new BluetoothMode();
            case BLUETOOTH_PUBLIC_ADDRESS:
                return new BluetoothPublicAddress();
            case COMPLETE_BLUETOOTH_FRIENDLY_NAME:
                return new CompleteBluetoothFriendlyName();
            case CONNECTION_CONTROL:
                return new ConnectionControl();
            case CONNECTION_STATUS:
                return new ConnectionStatus();
            case DESTINATION:
                return new Destination();
            case DETERMINE_MTU:
                return new DetermineMtu();
            case DMR_UUID:
                return new DmrUuid();
            case GROUP_CONTROL:
                return new GroupControl();
            case GROUP_CONTROL_BROADCAST:
                return new GroupControlBroadcast();
            case GROUP_STATUS:
                return new GroupStatus();
            case GROUP_STATUS_BROADCAST:
                return new GroupStatusBroadcast();
            case IPV4_ADDRESS:
                return new Ipv4Address();
            case IPV6_ADDRESS:
                return new Ipv6Address();
            case IP_INFORMATION:
                return new IpInformation();
            case KEY_INFORMATION:
                return new KeyInformation();
            case LE_AD_PACKET_IDENTIFIER:
                return new LeAdPacketIdentifier();
            case LE_AD_PACKET_IDENTIFIER_LEFT:
                return new LeAdPacketIdentifierLeft();
            case LE_AD_PACKET_IDENTIFIER_RIGHT:
                return new LeAdPacketIdentifierRight();
            case LE_AUDIO_SWITCH_SUPPORTED_COMPATIBILITY:
                return new LeAudioSwitchSupportedCompatibility();
            case MASTER_BROADCAST_CAPABILITY:
                return new MasterBroadcastCapability();
            case MODEL_FEATURES:
                return new ModelFeatures();
            case NOTIFICATION_TRIGGER:
                return new NotificationTrigger();
            case NUMBER_OF_PLAYER:
                return new NumberOfPlayer();
            case NW_SETTING_STATUS:
                return new NwSettingStatus();
            case OPTIMAL_MTU:
                return new OptimalMtu();
            case OUT_OF_BAND_MODE:
                return new OutOfBandMode();
            case OUT_OF_BAND_PREPARATION:
                return new OutOfBandPreparation();
            case PAIRING_STATUS:
                return new PairingStatus();
            case PASSWORD_INFORMATION:
                return new PasswordInformation();
            case READY_TO_START_INITIAL_COMMUNICATION:
                return new ReadyToStartInitialCommunication();
            case ROLE_OF_DEVICE:
                return new RoleOfDevice();
            case SEEDS_SIGNING_AND_DEVICE_REGISTRATION:
                return new SeedsSigningAndDeviceRegistration();
            case SEEDS_SIGNING_AND_DEVICE_REGISTRATION_STATUS:
                return new SeedsSigningAndDeviceRegistrationStatus();
            case SEEDS_SIGNING_DEVICE_INFORMATION:
                return new SeedsSigningDeviceInformation();
            case SSH_ACS_CABLE_CONNECTION_STATUS:
                return new SshAcsCableConnectionStatus();
            case SSH_ACS_CABLE_CONNECTION_TRIGGER:
                return new SshAcsCableConnectionTrigger();
            case SSH_ACS_SUPPORT_INFO:
                return new SshAcsSupportInfo();
            case SSH_ACS_SUPPORT_INFO_GET_TRIGGER:
                return new SshAcsSupportInfoGetTrigger();
            case SSH_ACS_TEST_TONE_PLAYBACK_TRIGGER:
                return new SshAcsTestTonePlaybackTrigger();
            case SSH_ACS_TV_SPEAKER_SETTING_TRIGGER:
                return new SshAcsTvSpeakerSettingTrigger();
            case SSH_ACS_TV_SPEAKER_STATUS:
                return new SshAcsTvSpeakerStatus();
            case SSH_CONNECTION_STATUS:
                return new SshConnectionStatus();
            case SSH_DEVICE_ID:
                return new SshDeviceId();
            case SSH_FIRMWARE_VERSION:
                return new SshFirmwareVersion();
            case SSH_HDMI_ARC_CONNECTION_STATUS:
                return new SshHdmiArcConnectionStatus();
            case SSH_HDMI_ARC_CONNECTION_TRIGGER:
                return new SshHdmiArcConnectionTrigger();
            case SSH_HDMI_CONNECTED_DEVICE_HASH_VALUE_STATUS:
                return new SshHdmiConnectedDeviceHashValueStatus();
            case SSH_HDMI_CONNECTED_DEVICE_HASH_VALUE_TRIGGER:
                return new SshHdmiConnectedDeviceHashValueTrigger();
            case SSH_INTERFACE_VERSION:
                return new SshInterfaceVersion();
            // Here the constant and class names differ, as they also do for
            // SSH_RSA_PUBLIC_KEY_INFORMATION and SshRsaPublicInformation, so the class for a
            // constant has to be read from its case, not worked out from the constant's name.
            case SSH_LAUNCH_TV_FUNCTION:
                return new SshLaunchTvFunctionTrigger();
            case SSH_NETWORK_SETTINGS_CAPABILITY:
                return new SshNetworkSettingsCapability();
            case SSH_OOBE_MODE_CHANGE_TRIGGER:
                return new SshOobeModeChangeTrigger();
            case SSH_OOBE_MODE_STATUS:
                return new SshOobeModeStatus();
            case SSH_PAIRING_CHECK:
                return new SshPairingCheck();
            case SSH_RSA_PUBLIC_KEY_INFORMATION:
                return new SshRsaPublicInformation();
            case SSH_RSA_PUBLIC_KEY_INFORMATION_GENERATION_TRIGGER:
                return new SshRsaPublicInformationGenerationTrigger();
            case SSH_SERVICE_VERSION:
                return new SshServiceVersion();
            case SSH_SETUP_COMPLETION_FLAG:
                return new SshSetupCompletionFlag();
            case SSH_TERMINAL_AND_SPEAKERS_CAPABILITY:
                return new SshTerminalAndSpeakersCapability();
            case SSH_TV_POWER_STATUS:
                return new SshTvPowerStatus();
            case SSH_TV_POWER_TRIGGER:
                return new SshTvPowerTrigger();
            case SSH_TV_PRODUCT_CODE:
                return new SshTvProductCode();
            case SSH_TV_PRODUCT_CODE_TRIGGER:
                return new SshTvProductCodeTrigger();
            case SSID_INFORMATION:
                return new SsidInformation();
            case SSS_FOTA_DATA_SINK:
                return new SssFotaDataSink();
            case SSS_FOTA_NOTIFICATION:
                return new SssFotaNotification();
            case SSS_FOTA_REQUEST:
                return new SssFotaRequest();
            case SYNC_BLUETOOTH_FRIENDLY_NAME_INDEX:
                return new SyncBluetoothFriendlyNameIndex();
            case TANDEM_DATA:
                return new TandemData();
            case TANDEM_DATA_ACC:
                return new TandemDataAcc();
            case TANDEM_FIESTABLE_FROM_ACC:
                return new TandemFiestableFromAcc();
            case TANDEM_FIESTABLE_TO_ACC:
                return new TandemFiestableToAcc();
            case TANDEM_HPC_FROM_ACC:
                return new TandemHpcFromAcc();
            case TANDEM_HPC_TO_ACC:
                return new TandemHpcToAcc();
            case TANDEM_LARGE_DATA:
                return new TandemLargeData();
            case TANDEM_LARGE_DATA_ACC:
                return new TandemLargeDataAcc();
            case TANDEM_MC_FROM_ACC:
                return new TandemMcFromAcc();
            case TANDEM_MC_TO_ACC:
                return new TandemMcToAcc();
            case TANDEM_SHOT:
                return new TandemShot();
            case TANDEM_SHOT_ACC:
                return new TandemShotAcc();
            case TANDEM_SSH_FROM_ACC:
                return new TandemSshFromAcc();
            case TANDEM_SSH_TO_ACC:
                return new TandemSshToAcc();
            case TARGET_ANNOUNCEMENT_LE_AD:
                return new TargetAnnouncementLeAd();
            case WRITABLE_VALUE_LENGTH:
                return new WritableValueLength();
            // Reached by UNKNOWN and by any constant that has no case above; the null result is
            // what parse checks for.
            default:
                return null;
        }
    }

    /**
     * The characteristic of the given UUIDs with the value parsed from data, or null when the UUID
     * is not known or the value does not parse.
     */
    Characteristic parse(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Only the characteristic UUID chooses the class; the service UUID plays no part, so the
        // same characteristic UUID yields the same class under any service.
        Characteristic characteristic = create(CharacteristicUuid.fromUuid(characteristicUuid));
        // Both an unmapped UUID and null data leave here with null, before any setter or parse
        // call, so subclass parse methods never receive null.
        if (characteristic == null || data == null) {
            SpLog.warn(TAG, "Unknown characteristic : " + characteristicUuid);
            return null;
        }
        // Stamped before parsing, replacing the UNKNOWN default, so the returned object carries
        // its service; BleGattDevice.write later reads it back through getServiceUuid when this
        // object is written to the device.
        characteristic.setServiceUuid(ServiceUuid.fromUuid(serviceUuid));
        // The subclass alone decides whether the bytes are acceptable, and on false the object is
        // dropped rather than returned half filled. For example, bytes its parse rejects produce
        // one warning holding the constant name and a dump of the bytes, and the caller then gets
        // null exactly as for an unknown UUID.
        if (!characteristic.parse(data)) {
            SpLog.warn(TAG, "Fail to parse " + characteristic.getCharacteristicUuid() + " : " + ByteDump.dump(data, ' '));
            return null;
        }
        // Reached only when all three steps passed: a mapped class, non-null data and bytes the
        // subclass accepted.
        return characteristic;
    }

    /**
     * Prefixes each line with the device address so traces from several connected devices can be
     * told apart in one log; SpLog.debug is the only output, and nothing is passed on to the
     * device's listener.
     */
    private void trace(String event) {
        SpLog.debug(TAG, device.getAddress() + " : " + event);
    }

    /**
     * Only the fact of the request is logged; the value itself comes with onRssiRead.
     */
    @Override
    public void onReadRemoteRssi() {
        trace("onReadRemoteRssi");
    }

    /**
     * rssi is logged as the raw integer received, with no unit and no range check.
     */
    @Override
    public void onRssiRead(int rssi) {
        trace("onRssiRead " + rssi);
    }

    /**
     * The raw platform integer is logged; it is not mapped back to a GattConnectionPriority
     * constant.
     */
    @Override
    public void onPriorityChanged(int priority) {
        trace("onPriorityChanged " + priority);
    }

    /**
     * Only the characteristic's constant name is logged; serviceUuid is ignored and no bytes are
     * passed in, so the changed value itself never appears in the trace.
     */
    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid) {
        trace("onCharacteristicChanged " + CharacteristicUuid.fromUuid(characteristicUuid));
    }

    /**
     * No arguments come with this event, so the trace cannot show which services were found.
     */
    @Override
    public void onServicesDiscovered() {
        trace("onServicesDiscovered");
    }

    /**
     * As in the other characteristic events, the UUID goes through fromUuid, so the trace shows
     * whatever constant fromUuid returns, never the raw UUID.
     */
    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid) {
        trace("onCharacteristicRead " + CharacteristicUuid.fromUuid(characteristicUuid));
    }

    /**
     * Neither the new state nor a status is among the arguments, so the trace marks only that a
     * change happened.
     */
    @Override
    public void onConnectionStateChanged() {
        trace("onConnectionStateChanged");
    }

    /**
     * isEnable is appended after a space, giving a line of the form address, " :
     * onNotificationChanged ", the constant name, a space, then true or false.
     */
    @Override
    public void onNotificationChanged(UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {
        trace("onNotificationChanged " + CharacteristicUuid.fromUuid(characteristicUuid) + " " + isEnable);
    }

    /**
     * Traced like any other event; nothing here clears the device or stops later callbacks from
     * being logged.
     */
    @Override
    public void onClosed() {
        trace("onClosed");
    }

    /**
     * Only the UUID is traced, since success or failure of the write is not among this callback's
     * arguments.
     */
    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid) {
        trace("onCharacteristicWrite " + CharacteristicUuid.fromUuid(characteristicUuid));
    }

    /**
     * mmsec is logged as given, with no unit appended.
     */
    @Override
    public void onConnectionTimeout(int mmsec) {
        trace("onConnectionTimeout " + mmsec);
    }

    /**
     * Descriptor UUIDs have no enum mapping here, so the raw UUID is logged and the service UUID
     * is left out.
     */
    @Override
    public void onDescriptorRead(UUID serviceUuid, UUID descriptorUuid) {
        trace("onDescriptorRead " + descriptorUuid);
    }

    /**
     * Only the transmit PHY is received, so the receive PHY never appears in the trace.
     */
    @Override
    public void onPhyChanged(int txPhy) {
        trace("onPhyChanged " + txPhy);
    }

    /**
     * Same line form as onNotificationChanged, told apart only by the event name.
     */
    @Override
    public void onNotificationSet(UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {
        trace("onNotificationSet " + CharacteristicUuid.fromUuid(characteristicUuid) + " " + isEnable);
    }

    /**
     * The value is logged as received; nothing compares it with a requested MTU or with
     * Characteristic.MAX_DATA_LENGTH.
     */
    @Override
    public void onMtuChanged(int mtu) {
        trace("onMtuChanged " + mtu);
    }

    /**
     * Logged in the same raw-UUID form as onDescriptorRead.
     */
    @Override
    public void onDescriptorWrite(UUID serviceUuid, UUID descriptorUuid) {
        trace("onDescriptorWrite " + descriptorUuid);
    }

    /**
     * Indications are logged in the same form as notifications, distinguished only by the event
     * name.
     */
    @Override
    public void onIndicationSet(UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {
        trace("onIndicationSet " + CharacteristicUuid.fromUuid(characteristicUuid) + " " + isEnable);
    }

    /**
     * String concatenation turns a null errorCode into the text null, so this handler does not
     * throw on null.
     */
    @Override
    public void onError(GattError errorCode) {
        trace("onError " + errorCode);
    }

    /**
     * No bond state is passed in, so only the event name is logged.
     */
    @Override
    public void onBondStateChanged() {
        trace("onBondStateChanged");
    }
}
