/*
 * Builds BleDevice objects from parsed audio advertisements and reads them back through
 * BleCapability, which combines the device's static and dynamic packet info into group status,
 * channel, stream and line values. The two version 1 tests share one payload that varies only in
 * its status byte. The version 2 test uses a payload whose only chunk is the basic-information
 * one.
 */
package com.draratro.songpal.ble.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.data.SonyAudioVersion2;
import com.draratro.songpal.ble.central.param.audio.AudioStreamType;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.central.param.audio.MergedOutputChannel;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;

import org.junit.Test;

/**
 * What the app keeps of an advertisement: the group a version 1 speaker is in, with its channel in
 * the slot of that group, and a version 2 speaker that sends no Tandem chunk.
 */
public class BleDeviceCreatorRulesTest {

    /**
     * Builds a 19-byte version 1 payload, header 4, 0, 1, in which only byte 13, the status byte,
     * changes between tests.
     */
    private static byte[] audioV1(int statusByte) {
        return new byte[]{0x04, 0x00, 0x01, 0x12, 0x01, 0x01, 0x0A, 0x0B, 0x0C, 0x0D,
                0x00, 0x03, (byte) 0xC4, (byte) statusByte, 0x00, 0x00, 0x00, 0x01, 0x05};
    }

    @Test
    public void aBroadcastGroupIsAPartyChainWithItsChannelAndPowerInItsSlot() {
        // Group 1 (broadcast), powered, channel 2 (right), not muted.
        BleDevice device = BleDeviceCreator.createFromSonyAudio("00:11:22:33:44:55", new SonyAudio(audioV1(0x25)), null);
        // BleCapability takes both packet infos, so group status and channel are checked on the
        // combined view rather than on either info alone.
        BleCapability capability = new BleCapability(device.getAdPacketStaticInfo(), device.getAdPacketDynamicInfo());

        assertEquals(MergedGroupStatus.WIRELESS_PARTY_CHAIN, capability.getGroupStatus());
        assertEquals(MergedOutputChannel.RIGHT, capability.getOutputChannel());
        // The expected address hash matches the last four octets of the device address. The hash
        // value below matches payload bytes 6 to 9, 0A 0B 0C 0D, read in order.
        assertEquals(0x22334455, capability.getAddressHash());
        // A broadcast group carries no group id.
        assertNull(capability.getGroupId());
        assertEquals(0x0A0B0C0D, device.getAdPacketStaticInfo().getHashValue());
    }

    @Test
    public void aMultichannelSpeakerKeepsItsChannelInTheMultichannelSlot() {
        // Group 2 (multichannel), powered, channel 1 (left), muted.
        BleDevice device = BleDeviceCreator.createFromSonyAudio("00:11:22:33:44:55", new SonyAudio(audioV1(0x42)), null);
        BleCapability capability = new BleCapability(device.getAdPacketStaticInfo(), device.getAdPacketDynamicInfo());

        assertEquals(MergedGroupStatus.BT_MULTICHANNEL, capability.getGroupStatus());
        assertEquals(MergedOutputChannel.LEFT, capability.getOutputChannel());
        assertTrue(device.getAdPacketDynamicInfo().isMuted());
        // The combined channel is LEFT while the dynamic info's B channel stays UNKNOWN, so the
        // channel is held only in the slot of the multichannel group.
        assertEquals(MergedOutputChannel.UNKNOWN, device.getAdPacketDynamicInfo().getOutputChannelB());
    }

    @Test
    public void aVersion2SpeakerWithoutTandemChunkIsSingleWithNoKnownLine() {
        // The same bytes as the version 2 data of the scan tests except byte 5, 0x12 rather than
        // 0x01; nothing follows the basic-information chunk.
        byte[] basicOnly = {0x04, 0x00, 0x02, 0x01,
                (byte) 0xB0, 0x12, 0x02, 0x00, 0x03, 0x00, 0x00, 0x00, 0x07, 0x11, 0x00, 0x00};
        BleDevice device = BleDeviceCreator.createFromSonyAudioVersion2("00:11:22:33:44:56", SonyAudioVersion2.parse(basicOnly), null);
        BleCapability capability = new BleCapability(device.getAdPacketStaticInfo(), device.getAdPacketDynamicInfo());

        assertEquals(MergedGroupStatus.SINGLE, capability.getGroupStatus());
        // With no Tandem chunk there is nothing to fill the stream type, line or active state, so
        // each falls back to its not-known value and active is false.
        assertEquals(AudioStreamType.OUT_OF_RANGE, capability.getPrimaryStreamType());
        assertEquals(AdPacketDynamicInfo.TransmittingLine.UNKNOWN, capability.getPrimaryLine());
        assertFalse(capability.getActive());
    }
}
