/*
 * Builds a BleDevice in three steps: the static fields from the parsed advertisement, then the
 * dynamic fields, then both wrapped together with the address and the GattSwitcher. The version 1
 * and version 2 paths fill the same positional constructors, so the private helpers turn each
 * version's own enums into the merged enums those constructors take. Fields that one version does
 * not carry get fixed defaults, so a reader downstream sees a single shape for both versions.
 */
package com.draratro.songpal.ble.client;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.ble.central.param.audio.AudioStreamType;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.central.param.audio.MergedOutputChannel;
import com.draratro.songpal.ble.central.param.audio.TransmittingLineAndroid;
import com.draratro.songpal.ble.central.param.audio.TransmittingLineIos;
import com.draratro.songpal.ble.central.param.audio.v1.GroupStatus;
import com.draratro.songpal.ble.central.param.audio.v1.OutputChannel;
import com.draratro.songpal.ble.central.param.device.FwUpdateStatusCode;
import com.draratro.songpal.ble.central.param.option.LinkStatus;
import com.draratro.songpal.ble.central.param.option.Role;

/**
 * Turns a scanned advertisement into the BleDevice of the advertiser: its static and dynamic
 * advertisement fields and the GattSwitcher its GATT connection is opened through.
 * <p>
 * Version 1 audio data carries the capability flags in its status word (bit 0 first, in the order
 * of AdPacketStaticInfo's flags; bit 11, after them, tells that the speaker has been set up), its
 * group status, output channel, power, mute and volume level; the output channel goes into the
 * dynamic slot of its group status (B for a party chain, C for multichannel), as BleCapability
 * reads it. Version 2 data carries no group state: the device is
 * single, and its transmitting lines and stream types come from the Tandem chunk.
 */
public final class BleDeviceCreator {

    /**
     * Only the static factories are used; no instance is ever made.
     */
    private BleDeviceCreator() {
    }

    /**
     * Version 1: the category code serves as both model type and variant, and the device id serves
     * as the hash value. hasFlag1 to hasFlag1024 map to status bits 0 to 10, and the last three
     * flags are false.
     */
    public static BleDevice createFromSonyAudio(String address, SonyAudio sonyAudio, GattSwitcher gattSwitcher) {
        AdPacketStaticInfo staticInfo = new AdPacketStaticInfo(sonyAudio.getModelId(),
                sonyAudio.getCategoryCode(), sonyAudio.getCategoryCode(), sonyAudio.getModelColor(),
                sonyAudio.getDeviceId(), toBytes(address),
                sonyAudio.hasFlag1(), sonyAudio.hasFlag2(), sonyAudio.hasFlag4(), sonyAudio.hasFlag8(),
                sonyAudio.hasFlag16(), sonyAudio.hasFlag32(), sonyAudio.hasFlag64(), sonyAudio.hasFlag128(),
                sonyAudio.hasFlag256(), sonyAudio.hasFlag512(), sonyAudio.hasFlag1024(),
                false, false, false);

        // The group status is converted first, because partyChain, multichannel and the two
        // dynamic channel slots all depend on it. Example: BT_BROADCAST becomes
        // WIRELESS_PARTY_CHAIN, so an output channel of LEFT goes into the party slot and the
        // multichannel slot stays UNKNOWN.
        MergedGroupStatus groupStatus = toMerged(sonyAudio.getGroupStatus());
        MergedOutputChannel channel = toMerged(sonyAudio.getOutputChannel());
        boolean partyChain = groupStatus == MergedGroupStatus.WIRELESS_PARTY_CHAIN;
        boolean multichannel = groupStatus == MergedGroupStatus.BT_MULTICHANNEL;
        // The lines are fixed to SPP for Android and UNKNOWN for iOS, and both stream types are
        // A2DP. The boolean after the group status is true for any status but SINGLE, UNKNOWN
        // included. The party power value is true only in a party chain with the power on. The
        // firmware status is always NOT_STARTED, and the link status and role are OUT_OF_RANGE.
        // The last argument is status bit 11.
        AdPacketDynamicInfo dynamicInfo = new AdPacketDynamicInfo(
                AdPacketDynamicInfo.TransmittingLine.SPP, AdPacketDynamicInfo.TransmittingLine.UNKNOWN,
                AudioStreamType.A2DP, AudioStreamType.A2DP,
                false,
                groupStatus, groupStatus != MergedGroupStatus.SINGLE,
                channel, sonyAudio.isPowerOn(),
                sonyAudio.getVolumeLevel(), sonyAudio.getCounter(), sonyAudio.isMuted(),
                partyChain ? channel : MergedOutputChannel.UNKNOWN, partyChain,
                0, 0, partyChain && sonyAudio.isPowerOn(),
                multichannel ? channel : MergedOutputChannel.UNKNOWN, multichannel,
                0, 0,
                false, false,
                0, 0, false, false,
                0, false,
                FwUpdateStatusCode.NOT_STARTED,
                null, false, 0, false, 0,
                null, null,
                LinkStatus.OUT_OF_RANGE,
                Role.OUT_OF_RANGE,
                false, false,
                sonyAudio.hasFlag2048());
        // The address is kept twice: as a string in BleDevice and as bytes in the static fields.
        return new BleDevice(address, staticInfo, dynamicInfo, gattSwitcher);
    }

    /**
     * Version 2: the model version serves as both model type and variant, and the feature code
     * serves as the hash value. The fourteen flags come from bits 0, 4, 6 and 7 of basic flag byte
     * 0, all eight bits of byte 1, and bits 0 and 1 of byte 2, in that order.
     */
    public static BleDevice createFromSonyAudioVersion2(String address, SonyAudioVersion2 sonyAudio, GattSwitcher gattSwitcher) {
        AdPacketStaticInfo staticInfo = new AdPacketStaticInfo(sonyAudio.getModelId(),
                sonyAudio.getModelVersion(), sonyAudio.getModelVersion(), sonyAudio.getModelColor(),
                sonyAudio.getFeatureCode(), toBytes(address),
                sonyAudio.isBasicFlags0Bit0(), sonyAudio.isBasicFlags0Bit4(), sonyAudio.isBasicFlags0Bit6(),
                sonyAudio.isBasicFlags0Bit7(), sonyAudio.isBasicFlags1Bit0(), sonyAudio.isBasicFlags1Bit1(),
                sonyAudio.isBasicFlags1Bit2(), sonyAudio.isBasicFlags1Bit3(), sonyAudio.isBasicFlags1Bit4(),
                sonyAudio.isBasicFlags1Bit5(), sonyAudio.isBasicFlags1Bit6(), sonyAudio.isBasicFlags1Bit7(),
                sonyAudio.isBasicFlags2Bit0(), sonyAudio.isBasicFlags2Bit1());

        // The lines are converted by toLine, and the stream types, firmware status, link status,
        // role and both option flags come straight from the data. The group is always SINGLE with
        // every channel slot UNKNOWN, and the last argument is false.
        AdPacketDynamicInfo dynamicInfo = new AdPacketDynamicInfo(
                toLine(sonyAudio.getTransmittingLineAndroid()), toLine(sonyAudio.getTransmittingLineIos()),
                sonyAudio.getAndroidStreamType(), sonyAudio.getIosStreamType(),
                sonyAudio.isTandemExtraBit0(),
                MergedGroupStatus.SINGLE, false,
                MergedOutputChannel.UNKNOWN, false,
                sonyAudio.getBatteryLevel(), 0, false,
                MergedOutputChannel.UNKNOWN, false,
                0, 0, false,
                MergedOutputChannel.UNKNOWN, false,
                0, 0,
                false, false,
                0, 0, false, false,
                0, false,
                sonyAudio.getFwUpdateStatus(),
                null, false, 0, false, 0,
                null, null,
                sonyAudio.getLinkStatus(),
                sonyAudio.getRole(),
                sonyAudio.isOptionFlagA(), sonyAudio.isOptionFlagB(),
                false);
        return new BleDevice(address, staticInfo, dynamicInfo, gattSwitcher);
    }

    /** "00:11:22:33:44:55" as its six bytes. */
    private static byte[] toBytes(String address) {
        // The number of colon-separated parts sets the array length, so an address with six parts
        // gives six bytes.
        String[] parts = address.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // The cast keeps the low 8 bits: "AA" parses to 170 and is stored as -86. A part that
            // is not hex makes Integer.parseInt throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /** A version 1 broadcast group is a party chain. */
    private static MergedGroupStatus toMerged(GroupStatus status) {
        // A null status makes the switch throw NullPointerException; any status not listed becomes
        // UNKNOWN.
        switch (status) {
            case SINGLE:
                return MergedGroupStatus.SINGLE;
            case BT_BROADCAST:
                return MergedGroupStatus.WIRELESS_PARTY_CHAIN;
            case BT_MULTI_CHANNEL:
                return MergedGroupStatus.BT_MULTICHANNEL;
            default:
                return MergedGroupStatus.UNKNOWN;
        }
    }

    /**
     * STEREO, LEFT and RIGHT keep their meaning, and any other channel becomes UNKNOWN.
     */
    private static MergedOutputChannel toMerged(OutputChannel channel) {
        switch (channel) {
            case STEREO:
                return MergedOutputChannel.STEREO;
            case LEFT:
                return MergedOutputChannel.LEFT;
            case RIGHT:
                return MergedOutputChannel.RIGHT;
            default:
                return MergedOutputChannel.UNKNOWN;
        }
    }

    /**
     * An Android BLE line becomes GATT, SPP stays SPP, and anything else becomes UNKNOWN.
     */
    private static AdPacketDynamicInfo.TransmittingLine toLine(TransmittingLineAndroid line) {
        switch (line) {
            case SPP:
                return AdPacketDynamicInfo.TransmittingLine.SPP;
            case BLE:
                return AdPacketDynamicInfo.TransmittingLine.GATT;
            default:
                return AdPacketDynamicInfo.TransmittingLine.UNKNOWN;
        }
    }

    /**
     * An iOS BLE line becomes GATT, IAP stays IAP, and anything else becomes UNKNOWN.
     */
    private static AdPacketDynamicInfo.TransmittingLine toLine(TransmittingLineIos line) {
        switch (line) {
            case IAP:
                return AdPacketDynamicInfo.TransmittingLine.IAP;
            case BLE:
                return AdPacketDynamicInfo.TransmittingLine.GATT;
            default:
                return AdPacketDynamicInfo.TransmittingLine.UNKNOWN;
        }
    }
}
