/*
 * Builds the answer an MC speaker gives during initialization as a DeviceCapability that carries
 * LE audio multi-stream addresses. It passes that answer, with the SPP transport, to
 * McInitializer.applyDeviceCapability and checks what lands in an empty Capability. The model name
 * fills both the vendor name and the model series, and the device name becomes the display name.
 * The unique id becomes the first Bluetooth address, and the multi-stream table adds further
 * addresses.
 */
package com.draratro.songpal.app.j2objc.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaMultiStreamCapability;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.modelinfo.ModelColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What an MC speaker tells about itself while it is initialized goes into the capability the app
 * keeps for it: its model (which the app reads back as the device version), its name, colour and
 * Bluetooth addresses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McInitializerTest {

    @Test
    public void theSpeakersAnswerOverSppFillsItsCapabilityWithTheLeAudioAddresses() {
        // The only listed function is BT_AUDIO_BLE_MULTI_STREAM, the function whose address table
        // is set on the next statement.
        DeviceCapability answer = new DeviceCapability(0x1000, 3, "AA:BB:CC:DD:EE:FF", "SRS-X1", "2.1.0",
                "Living room", ModelColor.WHITE,
                new ArrayList<>(Arrays.asList(FunctionType.BT_AUDIO_BLE_MULTI_STREAM)));
        answer.setLeaMultiStreamCapability(
                new LeaMultiStreamCapability("00:11:22:33:44:55", "00:11:22:33:44:56", "00:11:22:33:44:57"));
        Capability capability = new Capability();

        // The Capability starts empty, so every value asserted below comes from this one call.
        McInitializer.applyDeviceCapability(capability, answer, Transport.SPP);

        assertEquals("SRS-X1", capability.getVendorName());
        assertEquals("Living room", capability.getDisplayName());
        assertEquals("SRS-X1", capability.getModelSeries());
        assertEquals(ModelColor.WHITE, capability.getModelColor());
        // The unique id string of the answer is parsed and compared as the first Bluetooth
        // address.
        assertEquals(BdAddress.parse("AA:BB:CC:DD:EE:FF"), capability.getFirstBdAddress());
        assertTrue(capability.getBdAddresses().contains(BdAddress.parse("00:11:22:33:44:55")));
        // Of the three multi-stream addresses, the first is found among all addresses, and exactly
        // two count as secondary, the third being one of them.
        assertEquals(2, capability.getSecondaryBdAddresses().size());
        assertTrue(capability.getSecondaryBdAddresses().contains(BdAddress.parse("00:11:22:33:44:57")));
        // Nothing in this answer sets a BLE hash, so it stays null.
        assertNull(capability.getBleHash());
    }
}
