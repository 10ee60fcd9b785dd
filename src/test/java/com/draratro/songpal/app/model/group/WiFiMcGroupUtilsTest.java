/*
 * Builds a card for an online device in a group, plus an McGroup whose master and player infos are
 * both null. It then checks that WiFiMcGroupUtils.collectGroupInfo adds no names. The group is a
 * two-member STEREO group tied to the card through the same device id, so the missing player info
 * is the only thing that keeps its speakers off the card.
 */
package com.draratro.songpal.app.model.group;

import static org.junit.Assert.assertTrue;

import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.app.view.overview.info.CardFactory;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.upnp.client.multichannel.PlayerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The card of a Wi-Fi stereo pair lists its speakers once their player info is known.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiMcGroupUtilsTest {

    @Test
    public void aStereoPairWhosePartnerInfoHasNotArrivedListsNothingYet() {
        Capability capability = new Capability();
        capability.setDisplayName("Kitchen");
        // The card gets a random device id, which the group below reads back from the card.
        Card card = CardFactory.createOnlineDeviceInGroupCard(DeviceId.of(UUID.randomUUID()), capability, null);
        McGroup group = new McGroup() {
            @Override public UpnpUuid getUuid() { return null; }
            // Returns the card's own id, so the group belongs to this card.
            @Override public DeviceId getDeviceId() { return card.getDeviceId(); }
            @Override public int getMemberCount() { return 2; }
            @Override public UpnpUuid getMasterUuid() { return UpnpUuid.parse("uuid:00000000-0000-1010-8000-000000000002"); }
            @Override public GroupType getGroupType() { return GroupType.STEREO; }
            @Override public String getName() { return "Pair"; }
            // Both infos return null, meaning the partner's player info has not arrived yet.
            @Override public PlayerInfo getMasterPlayerInfo() { return null; }
            @Override public PlayerInfo getPlayerInfo() { return null; }
        };
        ArrayList<Integer> images = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();

        WiFiMcGroupUtils.collectGroupInfo(card, group, null, images, names, labels);

        assertTrue(names.isEmpty());
    }
}
