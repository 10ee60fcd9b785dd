/*
 * Holds what one device reports in its Bluetooth advertising data, built from a static and a
 * dynamic advertising record. The constructor copies the static flags, the model and an address
 * hash once into final fields. The group state, transmitting lines, stream types and related
 * values come from the dynamic record and are overwritten in place each time update receives a
 * newer one. The group status chooses which dynamic slots feed active, outputChannel and the two
 * indices, using the same four-way switch in the constructor and in update. equals and hashCode
 * look only at dynamic state, so they tell whether an advertisement changed anything, not which
 * device sent it.
 */
package com.draratro.songpal.foundation.j2objc.spble;

import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.ble.central.param.audio.AudioStreamType;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.central.param.audio.MergedOutputChannel;
import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.ble.client.AdPacketDynamicInfo;
import com.draratro.songpal.ble.client.AdPacketStaticInfo;
import com.draratro.songpal.util.ByteDump;

import java.util.Objects;

public class BleCapability {

    /**
     * Static capability flags: read once from the static record in the constructor, never changed
     * by update, and not compared by equals.
     */
    private final boolean broadcastCapable;
    private final boolean multicastCapable;
    private final boolean hasAudioOutput;
    private final boolean partyCapable;
    private final boolean groupCapable;
    private final boolean lowLatency;
    private final boolean multiroom;
    private final boolean extendedCapable;
    private final boolean powerSaving;
    private final boolean legacyCompatible;
    private final boolean secureCapable;
    private final boolean shareable;
    private final boolean sourceSwitching;
    private final boolean volumeControl;

    private final int deviceType;
    private final ModelId modelId;

    /**
     * Computed once from the BD address bytes by ByteDump.bytesToInt; it stays fixed across
     * updates and is left out of equals and hashCode.
     */
    private final int addressHash;

    /**
     * Everything from here down is dynamic: set in the constructor and rewritten by update from
     * each new dynamic record.
     */
    private AudioStreamType primaryStreamType;
    private AudioStreamType secondaryStreamType;

    private AdPacketDynamicInfo.TransmittingLine primaryLine;
    private AdPacketDynamicInfo.TransmittingLine secondaryLine;

    /**
     * Selects how active, outputChannel, channelIndex and outputIndex are filled, through the
     * switch in the constructor and in update.
     */
    private MergedGroupStatus groupStatus;

    /**
     * The source of both indices depends on groupStatus: the level values for
     * WIRELESS_PARTY_CHAIN, the count values for BT_MULTICHANNEL and the index values for
     * PARTY_CONNECT. Both are 0 for any other status.
     */
    private int channelIndex;
    private int outputIndex;
    private boolean pendingUpdate;
    /**
     * Taken from the muted flag under WIRELESS_PARTY_CHAIN, the locked flag under BT_MULTICHANNEL
     * and the active flag under PARTY_CONNECT; false under any other status.
     */
    private boolean active;
    private MergedOutputChannel outputChannel;
    /**
     * Null whenever groupStatus is not one of the three statuses that groupIdOf maps. Neither
     * equals nor hashCode reads it, and the same holds for setupDone.
     */
    private Integer groupId;
    private boolean setupDone;

    public BleCapability(AdPacketStaticInfo adPacketStaticInfo, AdPacketDynamicInfo adPacketDynamicInfo) {
        deviceType = adPacketStaticInfo.getModelType();
        broadcastCapable = adPacketStaticInfo.isBroadcastCapable();
        hasAudioOutput = adPacketStaticInfo.hasAudioOutput();
        multicastCapable = adPacketStaticInfo.isMulticastCapable();
        partyCapable = adPacketStaticInfo.isPartyCapable();
        groupCapable = adPacketStaticInfo.isGroupCapable();
        modelId = adPacketStaticInfo.getModelId();
        // The raw address array is not kept; only its integer form survives in addressHash.
        final byte[] bytesBdAddress = adPacketStaticInfo.getBdAddress();
        addressHash = ByteDump.bytesToInt(bytesBdAddress);

        groupStatus = adPacketDynamicInfo.getGroupStatus();
        // A switch on a null enum value throws NullPointerException, so the dynamic record must
        // supply a group status; groupIdOf switches on it the same way.
        switch (groupStatus) {
            case WIRELESS_PARTY_CHAIN:
                active = adPacketDynamicInfo.isMuted();
                outputChannel = adPacketDynamicInfo.getOutputChannelB();
                channelIndex = adPacketDynamicInfo.getLevelA();
                outputIndex = adPacketDynamicInfo.getLevelB();
                break;
            case BT_MULTICHANNEL:
                active = adPacketDynamicInfo.isLocked();
                outputChannel = adPacketDynamicInfo.getOutputChannelC();
                channelIndex = adPacketDynamicInfo.getCountA();
                outputIndex = adPacketDynamicInfo.getCountB();
                break;
            case PARTY_CONNECT:
                active = adPacketDynamicInfo.isActive();
                outputChannel = MergedOutputChannel.UNKNOWN;
                channelIndex = adPacketDynamicInfo.getIndexA();
                outputIndex = adPacketDynamicInfo.getIndexB();
                break;
            // Any other status gets fixed defaults: inactive, an UNKNOWN channel and both indices
            // 0.
            default:
                active = false;
                outputChannel = MergedOutputChannel.UNKNOWN;
                channelIndex = 0;
                outputIndex = 0;
                break;
        }
        lowLatency = adPacketStaticInfo.isLowLatency();
        multiroom = adPacketStaticInfo.isMultiroom();
        extendedCapable = adPacketStaticInfo.isExtendedCapable();
        powerSaving = adPacketStaticInfo.isPowerSaving();
        legacyCompatible = adPacketStaticInfo.isLegacyCompatible();
        secureCapable = adPacketStaticInfo.isSecureCapable();
        shareable = adPacketStaticInfo.isShareable();
        sourceSwitching = adPacketStaticInfo.isSourceSwitching();
        volumeControl = adPacketStaticInfo.isVolumeControl();

        primaryLine = adPacketDynamicInfo.getPrimaryTransmittingLine();
        secondaryLine = adPacketDynamicInfo.getSecondaryTransmittingLine();

        this.primaryStreamType = adPacketDynamicInfo.getPrimaryStreamType();
        this.secondaryStreamType = adPacketDynamicInfo.getSecondaryStreamType();
        // pendingUpdate mirrors the record's sync-enabled flag and is one of the fields equals
        // compares.
        this.pendingUpdate = adPacketDynamicInfo.isSyncEnabled();
        // groupIdOf reads the status from the record again rather than using groupStatus, so its
        // cases must stay in step with the switch above.
        groupId = groupIdOf(adPacketDynamicInfo);
        setupDone = adPacketDynamicInfo.isSetupDone();

    }

    /**
     * The group id slot follows the same per-status letters as the output channel: B for
     * WIRELESS_PARTY_CHAIN, C for BT_MULTICHANNEL and the otherwise unused A for PARTY_CONNECT.
     * Null for any other status.
     */
    private static Integer groupIdOf(AdPacketDynamicInfo adPacketDynamicInfo) {
        switch (adPacketDynamicInfo.getGroupStatus()) {
            case WIRELESS_PARTY_CHAIN:
                return adPacketDynamicInfo.getIdB();
            case BT_MULTICHANNEL:
                return adPacketDynamicInfo.getIdC();
            case PARTY_CONNECT:
                return adPacketDynamicInfo.getIdA();
            default:
                return null;
        }
    }

    /**
     * The id of the group the device advertises for its group status; null when it has none.
     */
    public Integer getGroupId() {
        return groupId;
    }

    /**
     * Nothing in the advertising data marks a TOB device, so this answers false.
     */
    public boolean isTobDevice() {
        return false;
    }

    public AudioStreamType getPrimaryStreamType() {
        return primaryStreamType;
    }

    public AudioStreamType getSecondaryStreamType() {
        return secondaryStreamType;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public MergedGroupStatus getGroupStatus() {
        return groupStatus;
    }

    public ModelId getModelId() {
        return modelId;
    }

    /**
     * Compares only the ten dynamic fields that hashCode also hashes. Capability flags, modelId,
     * addressHash, groupId and setupDone are ignored, so two different devices in identical group
     * state are equal. Enum fields are compared by identity with !=, which is exact for enum
     * constants and also treats two nulls as equal.
     */
    @Override
    public final boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false; because the method is
        // final, no subclass can change this comparison.
        if (!(object instanceof BleCapability)) {
            return false;
        }

        final BleCapability other = (BleCapability) object;

        if (groupStatus != other.getGroupStatus()) {
            return false;
        }
        if (active != other.getActive()) {
            return false;
        }
        if (outputChannel != other.getOutputChannel()) {
            return false;
        }
        if (channelIndex != other.getChannelIndex()) {
            return false;
        }
        if (outputIndex != other.getOutputIndex()) {
            return false;
        }
        if (primaryLine != other.getPrimaryLine()) {
            return false;
        }
        if (secondaryLine != other.getSecondaryLine()) {
            return false;
        }
        if (primaryStreamType != other.getPrimaryStreamType()) {
            return false;
        }
        if (secondaryStreamType != other.getSecondaryStreamType()) {
            return false;
        }
        if (pendingUpdate != other.getPendingUpdate()) {
            return false;
        }

        return true;
    }

    public int getAddressHash() {
        return addressHash;
    }

    public int getOutputIndex() {
        return outputIndex;
    }

    public MergedOutputChannel getOutputChannel() {
        return outputChannel;
    }

    /**
     * Hashes the same ten fields that equals compares, so equal objects have equal hashes. Those
     * fields change on update, so an instance's hash can change too; one stored in a hash-based
     * collection has to be removed before update and added again afterwards to stay findable.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(groupStatus, active, outputChannel, channelIndex, outputIndex, primaryLine, secondaryLine, primaryStreamType, secondaryStreamType, pendingUpdate);
    }

    public AdPacketDynamicInfo.TransmittingLine getPrimaryLine() {
        return primaryLine;
    }

    public AdPacketDynamicInfo.TransmittingLine getSecondaryLine() {
        return secondaryLine;
    }

    public boolean getPartyCapable() {
        return partyCapable;
    }

    public boolean getBroadcastCapable() {
        return broadcastCapable;
    }

    public boolean getMulticastCapable() {
        return multicastCapable;
    }

    public boolean getGroupCapable() {
        return groupCapable;
    }

    public boolean getMultiroom() {
        return multiroom;
    }

    public boolean getPendingUpdate() {
        return pendingUpdate;
    }

    public boolean getActive() {
        return active;
    }


    public boolean getSecureCapable() {
        return secureCapable;
    }

    public boolean getLegacyCompatible() {
        return legacyCompatible;
    }

    public boolean getHasAudioOutput() {
        return hasAudioOutput;
    }

    public boolean getExtendedCapable() {
        return extendedCapable;
    }

    /**
     * Refreshes only the dynamic state, using the same status switch as the constructor, so an
     * updated instance equals one freshly built from the same dynamic record. The static flags,
     * modelId and addressHash stay as constructed.
     */
    public final void  update(AdPacketDynamicInfo adPacketDynamicInfo) {
        groupStatus = adPacketDynamicInfo.getGroupStatus();
        switch (groupStatus) {
            case WIRELESS_PARTY_CHAIN:
                active = adPacketDynamicInfo.isMuted();
                outputChannel = adPacketDynamicInfo.getOutputChannelB();
                channelIndex = adPacketDynamicInfo.getLevelA();
                outputIndex = adPacketDynamicInfo.getLevelB();
                break;
            case BT_MULTICHANNEL:
                active = adPacketDynamicInfo.isLocked();
                outputChannel = adPacketDynamicInfo.getOutputChannelC();
                channelIndex = adPacketDynamicInfo.getCountA();
                outputIndex = adPacketDynamicInfo.getCountB();
                break;
            case PARTY_CONNECT:
                active = adPacketDynamicInfo.isActive();
                outputChannel = MergedOutputChannel.UNKNOWN;
                channelIndex = adPacketDynamicInfo.getIndexA();
                outputIndex = adPacketDynamicInfo.getIndexB();
                break;
            // Resetting here clears values left from an earlier group state; for example, after a
            // change from BT_MULTICHANNEL to any other status, channelIndex goes back to 0.
            default:
                active = false;
                outputChannel = MergedOutputChannel.UNKNOWN;
                channelIndex = 0;
                outputIndex = 0;
                break;
        }

        primaryLine = adPacketDynamicInfo.getPrimaryTransmittingLine();
        secondaryLine = adPacketDynamicInfo.getSecondaryTransmittingLine();

        this.primaryStreamType = adPacketDynamicInfo.getPrimaryStreamType();
        this.secondaryStreamType = adPacketDynamicInfo.getSecondaryStreamType();
        this.pendingUpdate = adPacketDynamicInfo.isSyncEnabled();
        // groupIdOf reads the record directly instead of the freshly assigned groupStatus, so its
        // order relative to the switch does not matter.
        groupId = groupIdOf(adPacketDynamicInfo);
        setupDone = adPacketDynamicInfo.isSetupDone();
    }

    /** The speaker advertises that it has been set up. */
    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * A speaker advertising the extended flag takes the Wi-Fi setting over GATT:
     * WlanSetupPasswordInputFragment runs McWifiSettingV2Sequence for it (and McWifiSettingSequence
     * for one with audio output).
     */
    public boolean isWifiSetupSupported() {
        return extendedCapable;
    }

    /**
     * No advertised bit tells of Wi-Fi: this is the phone's Wi-Fi, which a Wi-Fi setup needs and
     * which the dialog that follows a false answer asks to turn on (the one
     * ConnectNetworkOrBtFragment shows while the phone's Wi-Fi is off).
     */
    public boolean isWifiEnabled() {
        // Asks WifiUtil on every call instead of reading advertised data, so the answer can change
        // between calls on the same instance.
        return WifiUtil.isWifiEnabled();
    }

    /**
     * Tandem (v1) over BLE: the secure-capable flag, with which InstantDiscovery connects a device
     * as Tandem v1 over BLE.
     */
    public boolean isTandemV1OverBleMc() {
        return secureCapable;
    }

    /**
     * Tandem v2 (MC) over BLE: the legacy-compatible flag, with which InstantDiscovery connects a
     * device as Tandem v2 over BLE.
     */
    public boolean isTandemV2OverBleMc() {
        return legacyCompatible;
    }

    /** The device offers Tandem over BLE (TANDEM_BLE), as isTandemV1OverBleMc. */
    public boolean isTandemSupported() {
        return isTandemV1OverBleMc();
    }

    /** The device offers MC over BLE (MC_BLE), as isTandemV2OverBleMc. */
    public boolean isMcSupported() {
        return isTandemV2OverBleMc();
    }
}
