package com.draratro.songpal.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draratro.songpal.foundation.NullStorage;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The comparator decides whether a newly found device is a device stored before: a shared
 * Bluetooth address makes them one, unless one side speaks a BLE protocol the other lacks.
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
}
