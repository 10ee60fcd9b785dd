package com.draratro.songpal.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.BleDeviceCreator;
import com.draratro.songpal.foundation.NullStorage;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.util.AndroidThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The comparator decides whether a newly found device is a device stored before: a shared
 * Bluetooth address makes them one, unless one side speaks (or advertises) a BLE protocol the other
 * lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SongPalDeviceComparatorTest {

    private final SongPalDeviceComparator comparator = new SongPalDeviceComparator();

    private static SpeakerDevice newDevice(String bdAddress) throws Exception {
        SpeakerDevice device = SpeakerDevice.create(
                new RecognitionManagerSingle(new NullStorage(), AndroidThread.getInstance()),
                DeviceId.of(UUID.randomUUID()));
        device.getCapability().addBdAddress(new BdAddress(bdAddress));
        return device;
    }

    @Test
    public void sharedBdAddressMatchesUnlessBleProtocolsDiffer() throws Exception {
        SpeakerDevice found = newDevice("00:11:22:33:44:55");

        Capability stored = new Capability();
        stored.addBdAddress(new BdAddress("00:11:22:33:44:55"));
        assertTrue(comparator.supportsCapability(found, stored));

        Capability other = new Capability();
        other.addBdAddress(new BdAddress("66:77:88:99:AA:BB"));
        assertFalse(comparator.supportsCapability(found, other));

        // The stored device spoke Tandem over BLE, the new one does not: not the same device.
        stored.addProtocol(Protocol.TANDEM_BLE);
        assertFalse(comparator.supportsCapability(found, stored));

        found.getCapability().addProtocol(Protocol.TANDEM_BLE);
        assertTrue(comparator.supportsCapability(found, stored));
    }

    /** A device whose advertisement offers Tandem over BLE is the stored device that spoke it. */
    @Test
    public void advertisedTandemOverBleMatchesAStoredTandemOverBle() throws Exception {
        SpeakerDevice found = newDevice("00:11:22:33:44:55");
        // Version 1 audio data whose status word has flag 1024 (secure capable: Tandem v1 over BLE).
        BleDevice ble = BleDeviceCreator.createFromSonyAudio("00:11:22:33:44:55", new SonyAudio(new byte[] {
                0x04, 0x00, 0x01, 0x12, 0x01, 0x01, 0x0A, 0x0B, 0x0C, 0x0D,
                0x04, 0x00, (byte) 0xC4, 0x01, 0x00, 0x00, 0x00, 0x01, 0x05}), null);
        found.getCapability().setBleCapability(new BleCapability(ble.getAdPacketStaticInfo(), ble.getAdPacketDynamicInfo()));

        Capability stored = new Capability();
        stored.addBdAddress(new BdAddress("00:11:22:33:44:55"));
        assertFalse(comparator.supportsCapability(found, stored));
        stored.addProtocol(Protocol.TANDEM_BLE);
        assertTrue(comparator.supportsCapability(found, stored));
    }
}
