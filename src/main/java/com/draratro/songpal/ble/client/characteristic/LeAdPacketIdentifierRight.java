/*
 * Holds the value of the right-side advertising packet identifier characteristic. It starts as an
 * empty identifier. parse replaces the held AdPacketIdentifier only when AdPacketIdentifier.parse
 * returns non-null, and toByteArray serializes whatever identifier is currently held.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.AdPacketIdentifier;

public class LeAdPacketIdentifierRight extends Characteristic {

    private AdPacketIdentifier packetIdentifier = AdPacketIdentifier.createEmpty();

    public LeAdPacketIdentifierRight() {
        super();
    }

    @Override
    public boolean parse(final byte[] byteArray) {
        AdPacketIdentifier packetIdentifier = AdPacketIdentifier.parse(byteArray);
        // On null, the previously held identifier is kept and false reports the failure to the
        // caller.
        if (packetIdentifier == null) {
            return false;
        }
        this.packetIdentifier = packetIdentifier;
        return true;

    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.LE_AD_PACKET_IDENTIFIER_RIGHT;
    }

    @Override
    public byte[] toByteArray() {
        return packetIdentifier.toBytes();
    }

}
