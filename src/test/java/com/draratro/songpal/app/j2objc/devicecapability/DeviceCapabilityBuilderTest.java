/*
 * Builds DeviceCapability values through DeviceCapabilityBuilder and checks what build accepts,
 * refuses and drops. The deviceInfo helper sets every basic field plus the listed functions, and
 * each test then adds the per-function tables it needs. A listed function without its table makes
 * build throw IllegalArgumentException, and missing basic info makes it throw
 * IllegalStateException. A table whose function is not listed is not kept. Equality ignores the
 * order of the functions but not the capability counter.
 */
package com.draratro.songpal.app.j2objc.devicecapability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.util.modelinfo.ModelColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The capability of an MC device as it is put together from the tables the device answers while
 * it is initialized: every listed function needs its own table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceCapabilityBuilderTest {

    /**
     * Fills every field build needs apart from the per-function tables, with the given functions
     * as the supported list. The test that needs a missing field sets up its builder by hand
     * instead.
     */
    private static DeviceCapabilityBuilder deviceInfo(FunctionType... functions) {
        DeviceCapabilityBuilder builder = new DeviceCapabilityBuilder();
        builder.setProtocolVersion(0x1000);
        builder.setCapabilityCounter(3);
        builder.setUniqueId("AA:BB:CC:DD:EE:FF");
        builder.setModelName("SRS-X1");
        builder.setFwVersion("1.0.0");
        builder.setDeviceName("Living room");
        builder.setModelColor(ModelColor.DEFAULT);
        // Copied into a modifiable ArrayList, because Arrays.asList alone returns a fixed-size
        // list.
        builder.setSupportedFunctions(new ArrayList<>(Arrays.asList(functions)));
        return builder;
    }

    @Test
    public void listedFunctionsCarryTheirTables() {
        DeviceCapabilityBuilder builder = deviceInfo(FunctionType.BT_AUDIO_BLE_MULTI_STREAM, FunctionType.DIRECT_VOLUME_CTRL);
        LeaMultiStreamCapability lea = new LeaMultiStreamCapability("00:11:22:33:44:55", "00:11:22:33:44:56", "00:11:22:33:44:57");
        builder.setLeaMultiStreamCapability(lea);
        // VolDirectCapability(0, 50) gives a minimum of 0 and a maximum of 50, as the last two
        // asserts read back.
        builder.setVolDirectCapability(new VolDirectCapability(0, 50));

        DeviceCapability capability = builder.build();

        assertTrue(capability.supportsFunction(FunctionType.BT_AUDIO_BLE_MULTI_STREAM));
        assertEquals(lea, capability.getLeaMultiStreamCapability());
        assertEquals("00:11:22:33:44:57", capability.getLeaMultiStreamCapability().getRightAddress());
        // Of the two volume functions only DIRECT_VOLUME_CTRL is listed, so direct volume is
        // present, any-volume control is true through it, and up/down volume is absent.
        assertTrue(capability.hasDirectVolume());
        assertTrue(capability.hasAnyVolumeControl());
        assertFalse(capability.hasUpDownVolume());
        assertEquals(0, capability.getVolDirectCapability().getMinVolume());
        assertEquals(50, capability.getVolDirectCapability().getMaxVolume());
    }

    @Test
    public void listedFunctionWithoutItsTableIsRefused() {
        DeviceCapabilityBuilder builder = deviceInfo(FunctionType.BT_AUDIO_BLE_MULTI_STREAM);
        try {
            builder.build();
            fail("a multi-stream device without its addresses must not be built");
        } catch (IllegalArgumentException expected) {
            // The exact message text is compared, so any change to the builder's wording fails
            // this test.
            assertEquals("Not Initialized LeaMultiStreamCapability !!", expected.getMessage());
        }
    }

    @Test
    public void missingDeviceInfoIsRefusedAndATableOfAnUnlistedFunctionIsDropped() {
        // Sets the same fields as deviceInfo except setDeviceName, which is never called. Its
        // function list is empty, so no table can be missing and the name is the only gap.
        DeviceCapabilityBuilder noName = new DeviceCapabilityBuilder();
        noName.setProtocolVersion(0x1000);
        noName.setCapabilityCounter(3);
        noName.setUniqueId("AA:BB:CC:DD:EE:FF");
        noName.setModelName("SRS-X1");
        noName.setFwVersion("1.0.0");
        noName.setModelColor(ModelColor.DEFAULT);
        noName.setSupportedFunctions(new ArrayList<FunctionType>());
        try {
            noName.build();
            fail("a device without a name must not be built");
        } catch (IllegalStateException expected) {
            // expected
        }

        DeviceCapabilityBuilder builder = deviceInfo(FunctionType.DIRECT_VOLUME_CTRL);
        builder.setVolDirectCapability(new VolDirectCapability(0, 30));
        // An up/down table is given although UPDOWN_VOLUME_CTRL is not listed. build still
        // succeeds but does not keep that table.
        builder.setVolUpDownCapability(new VolUpDownCapability(0, 30));
        DeviceCapability capability = builder.build();
        try {
            // Asking for a table that was not kept throws UnsupportedOperationException rather
            // than returning null.
            capability.getVolUpDownCapability();
            fail("the up/down table of a device without up/down volume must be dropped");
        } catch (UnsupportedOperationException expected) {
            // expected
        }
    }

    @Test
    public void functionOrderDoesNotMatterButTheCapabilityCounterDoes() {
        DeviceCapabilityBuilder a = deviceInfo(FunctionType.DIRECT_VOLUME_CTRL, FunctionType.UPDOWN_VOLUME_CTRL);
        DeviceCapabilityBuilder b = deviceInfo(FunctionType.UPDOWN_VOLUME_CTRL, FunctionType.DIRECT_VOLUME_CTRL);
        // Both builders get the same two tables, so they differ only in the order of their
        // functions.
        for (DeviceCapabilityBuilder builder : Arrays.asList(a, b)) {
            builder.setVolDirectCapability(new VolDirectCapability(0, 30));
            builder.setVolUpDownCapability(new VolUpDownCapability(0, 30));
        }
        DeviceCapability first = a.build();
        DeviceCapability second = b.build();
        // equals and hashCode agree for both orders, and the list holds two entries, so no
        // function is duplicated or lost.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(2, first.getSupportedFunctions().size());

        // b is built again after second. Only the counter changes, from 3 to 4, and that alone
        // makes the new capability unequal to first.
        b.setCapabilityCounter(4);
        assertFalse(first.equals(b.build()));
    }
}
