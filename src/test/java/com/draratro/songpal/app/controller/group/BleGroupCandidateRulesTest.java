package com.draratro.songpal.app.controller.group;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.BleDeviceCreator;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;

import org.junit.Test;

import java.lang.reflect.Proxy;

/**
 * Which nearby speakers the search of each Bluetooth group kind offers, from what a speaker
 * advertises: the capability it needs for the kind, and the group it is in.
 */
public class BleGroupCandidateRulesTest {

    private static final int MULTICAST = 0x04;
    private static final int PARTY = 0x08;
    private static final int GROUP = 0x10;

    /** Version 1 audio data with these capability flags and this group in byte 13 (powered). */
    private static Device speaker(int flags, int group) {
        byte[] data = {0x04, 0x00, 0x01, 0x12, 0x01, 0x01, 0x0A, 0x0B, 0x0C, 0x0D,
                0x00, (byte) (0x03 | flags), (byte) 0xC4, (byte) ((group << 5) | 0x01), 0x00, 0x00, 0x00, 0x01, 0x05};
        BleDevice ble = BleDeviceCreator.createFromSonyAudio("00:11:22:33:44:66", new SonyAudio(data), null);
        Capability capability = new Capability();
        capability.setBleCapability(new BleCapability(ble.getAdPacketStaticInfo(), ble.getAdPacketDynamicInfo()));
        return (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getCapability") ? capability : null);
    }

    private static boolean offered(BLEDeviceDetection.ScanGroupType kind, Device device) {
        return new BLEDeviceDetection(kind, speaker(0, 0), null).isGroupable(device);
    }

    @Test
    public void eachKindNeedsItsOwnCapability() {
        // A single speaker that cannot join Bluetooth groups at all.
        assertFalse(offered(BLEDeviceDetection.ScanGroupType.BTMC, speaker(0, 0)));
        assertFalse(offered(BLEDeviceDetection.ScanGroupType.PARTY_CONNECT, speaker(MULTICAST | PARTY, 0)));
        // Broadcast needs the party capability besides multicast.
        assertFalse(offered(BLEDeviceDetection.ScanGroupType.BTBC, speaker(MULTICAST, 0)));

        assertTrue(offered(BLEDeviceDetection.ScanGroupType.BTMC, speaker(MULTICAST, 0)));
        assertTrue(offered(BLEDeviceDetection.ScanGroupType.BTBC, speaker(MULTICAST | PARTY, 0)));
        assertTrue(offered(BLEDeviceDetection.ScanGroupType.PARTY_CONNECT, speaker(GROUP, 0)));
    }

    @Test
    public void aSpeakerInAMultichannelGroupStaysOfferedToMultichannelOnly() {
        Device inMultichannel = speaker(MULTICAST | PARTY | GROUP, 2);
        // BT_MULTICHANNEL counts for the multichannel search whether active or not.
        assertTrue(offered(BLEDeviceDetection.ScanGroupType.BTMC, inMultichannel));
        // A speaker in a broadcast (party chain) group is never a party-connect candidate.
        assertFalse(offered(BLEDeviceDetection.ScanGroupType.PARTY_CONNECT, speaker(GROUP, 1)));
    }

    @Test
    public void aSpeakerThatAdvertisesNoBleCapabilityIsNeverOffered() {
        Capability none = new Capability();
        Device device = (Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class<?>[] {Device.class},
                (proxy, method, args) -> method.getName().equals("getCapability") ? none : null);
        assertFalse(offered(BLEDeviceDetection.ScanGroupType.BTMC, device));
        assertFalse(offered(BLEDeviceDetection.ScanGroupType.PARTY_CONNECT, device));
    }
}
