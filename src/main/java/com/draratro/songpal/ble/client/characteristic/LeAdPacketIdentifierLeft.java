/*
 * Holds the AdPacketIdentifier reported under LE_AD_PACKET_IDENTIFIER_LEFT, which starts empty.
 * Validation is left to AdPacketIdentifier.parse: a null result rejects the data and keeps the
 * previous identifier. toByteArray serializes whichever identifier is current.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.AdPacketIdentifier;

/**
 * Characteristic used to retrieve information regarding advertising and scan response.
 */
public class LeAdPacketIdentifierLeft extends Characteristic {
    private AdPacketIdentifier adPacketIdentifier;

    public LeAdPacketIdentifierLeft() {
        super();
        adPacketIdentifier = AdPacketIdentifier.createEmpty();
    }

    @Override
    public boolean parse(byte[] data) {
        AdPacketIdentifier tmp = AdPacketIdentifier.parse(data);
        if (tmp == null) {
            return false;
        }
        adPacketIdentifier = tmp;
        return true;
    }

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.LE_AD_PACKET_IDENTIFIER_LEFT;
    }

    @Override
    public byte[] toByteArray() {
        return adPacketIdentifier.toBytes();
    }
}
