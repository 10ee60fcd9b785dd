/*
 * Checks the encode and parse rules of several characteristic classes on raw byte arrays, with no
 * GATT connection. Each parse returns whether the bytes were accepted. The tests pair accepted and
 * rejected inputs and, for some classes, confirm that a rejected parse leaves the previously
 * parsed value in place.
 */
package com.draratro.songpal.ble.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.songpal.ble.client.characteristic.GroupControlBroadcast;
import com.draratro.songpal.ble.client.characteristic.GroupStatusBroadcast;
import com.draratro.songpal.ble.client.characteristic.Ipv4Address;
import com.draratro.songpal.ble.client.characteristic.LeAdPacketIdentifierRight;
import com.draratro.songpal.ble.client.characteristic.OptimalMtu;
import com.draratro.songpal.ble.client.characteristic.SshNetworkSettingsCapability;
import com.draratro.songpal.ble.client.param.GroupControlValue;
import com.draratro.songpal.ble.client.param.GroupStatusBroadcastValue;
import com.draratro.songpal.ble.client.param.GroupStatusResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The byte rules of characteristics the GATT sequences write and read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CharacteristicRulesTest {

    @Test
    public void groupControlBroadcastCarriesGroupOrJoinData() {
        GroupControlBroadcast group = new GroupControlBroadcast();
        group.setGroupControlValue(GroupControlValue.GROUP);
        group.setNumberOfPlayer(3);
        group.setGroupId("ab");
        // Encoded as the value byte 0x01 for GROUP, then the player count 3, then the id length 2
        // followed by the id's characters.
        byte[] bytes = group.toByteArray();
        assertArrayEquals(new byte[]{0x01, 0x03, 0x02, 'a', 'b'}, bytes);

        GroupControlBroadcast read = new GroupControlBroadcast();
        // Parsing the encoded bytes restores all three fields, so for a GROUP value parse undoes
        // toByteArray.
        assertTrue(read.parse(bytes));
        assertEquals(GroupControlValue.GROUP, read.getGroupControlValue());
        assertEquals(3, read.getNumberOfPlayer());
        assertEquals("ab", read.getGroupId());

        GroupControlBroadcast end = new GroupControlBroadcast();
        end.setGroupControlValue(GroupControlValue.END);
        // END encodes as its value byte alone, with no count or id.
        assertArrayEquals(new byte[]{0x04}, end.toByteArray());

        // A text length that does not fit the data is rejected and the value kept.
        assertFalse(read.parse(new byte[]{0x02, 0x05, 'x'}));
        assertEquals(GroupControlValue.GROUP, read.getGroupControlValue());
    }

    @Test
    public void groupStatusBroadcastNeedsThreeBytes() {
        GroupStatusBroadcast status = new GroupStatusBroadcast();
        // Two bytes are too short, and the value stays at its initial UNKNOWN.
        assertFalse(status.parse(new byte[]{0x00, 0x00}));
        assertEquals(GroupStatusBroadcastValue.UNKNOWN, status.getGroupStatusBroadcastValue());
        // The middle byte is taken from the result's current value, still UNKNOWN after the failed
        // parse, so the result reads back as UNKNOWN. Byte 0 gives GROUPED and byte 2 a player
        // count of 2.
        assertTrue(status.parse(new byte[]{0x01, status.getGroupStatusResult().getValue(), 0x02}));
        assertEquals(GroupStatusBroadcastValue.GROUPED, status.getGroupStatusBroadcastValue());
        assertEquals(GroupStatusResult.UNKNOWN, status.getGroupStatusResult());
        assertEquals(2, status.getNumberOfPlayer());
    }

    @Test
    public void optimalMtuAcceptsOnlyTheGattRange() {
        OptimalMtu mtu = new OptimalMtu();
        // Read as a big-endian 16-bit number these are 23 and 512, both accepted, while 22 and 513
        // below are rejected, so the bounds are 23 to 512 inclusive; a single byte is too short.
        assertTrue(mtu.parse(new byte[]{0x00, 23}));
        assertTrue(mtu.parse(new byte[]{0x02, 0x00}));
        assertFalse(mtu.parse(new byte[]{0x00, 22}));
        assertFalse(mtu.parse(new byte[]{0x02, 0x01}));
        assertFalse(mtu.parse(new byte[]{0x02}));
    }

    @Test
    public void sshNetworkSettingsCapabilityNeedsTheBytesItsCountsName() {
        // One out-of-band entry (LED), sign-in supported, no Wi-Fi sharing entry.
        assertTrue(new SshNetworkSettingsCapability().parse(new byte[]{0x01, 0x00, 0x01, 0x00}));
        // The same without the Wi-Fi sharing count.
        assertFalse(new SshNetworkSettingsCapability().parse(new byte[]{0x01, 0x00, 0x01}));
    }

    @Test
    public void ipv4AddressOfZerosIsEmpty() {
        Ipv4Address address = new Ipv4Address();
        // The bytes are read unsigned, so 192 and 168, which need casts to fit Java's signed byte,
        // appear as written in the dotted string.
        assertTrue(address.parse(new byte[]{(byte) 192, (byte) 168, 0, 10}));
        assertEquals("192.168.0.10", address.getAddress());
        assertTrue(address.parse(new byte[4]));
        assertEquals("", address.getAddress());
        assertFalse(address.parse(new byte[3]));
    }

    @Test
    public void adPacketIdentifierKeepsOldValueOnBadData() {
        LeAdPacketIdentifierRight identifier = new LeAdPacketIdentifierRight();
        assertTrue(identifier.parse(new byte[]{0x03, 0x05, 0x0A, 0x0B, 0x0C}));
        // Snapshot of the encoding after the good parse, compared again after the failed one.
        byte[] good = identifier.toByteArray();
        // The end index says three payload bytes but only two follow.
        assertFalse(identifier.parse(new byte[]{0x03, 0x05, 0x0A, 0x0B}));
        assertArrayEquals(good, identifier.toByteArray());
    }
}
