/*
 * Fills parallel image, name and label lists from a BtMcGroupInfo through
 * BtMcGroupUtils.fillDisplayInfo and checks their order and labels. The speakers' channels decide
 * the case. With LEFT and RIGHT channels the lists run left then right, whichever side the master
 * is on. With no channels the master is listed first and only the master gets a label.
 */
package com.draratro.songpal.app.model.group;

import static org.junit.Assert.assertEquals;

import com.draratro.songpal.R;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The group card of a Bluetooth multi-channel group lists its speakers: a stereo pair left then
 * right whichever side the master plays, a double group master first with only the master
 * labelled.
 */
@RunWith(RobolectricTestRunner.class)
public class BtMcGroupUtilsTest {

    /**
     * Sets only the id, name and channel; a null channel means the speaker has no stereo side.
     */
    private static BtMcDeviceInfo speaker(int id, String name, BtMcDeviceChannel channel) {
        BtMcDeviceInfo info = new BtMcDeviceInfo();
        info.setId(id);
        info.setName(name);
        info.setChannel(channel);
        return info;
    }

    @Test
    public void stereoPairWithMasterOnTheRightListsThePlayerAsLeft() {
        BtMcGroupInfo group = new BtMcGroupInfo();
        group.setMasterInfo(speaker(1, "master", BtMcDeviceChannel.RIGHT));
        // Player infos are kept in a map keyed by speaker id.
        group.getPlayerInfos().put(2, speaker(2, "player", BtMcDeviceChannel.LEFT));
        ArrayList<Integer> images = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();

        BtMcGroupUtils.fillDisplayInfo(group, images, names, labels);

        // The player is on the left, so it comes first even though the master was set first.
        assertEquals(Arrays.asList("player", "master"), names);
        assertEquals(Arrays.asList(R.string.btmc_label_left, R.string.btmc_label_right), labels);
        assertEquals(2, images.size());
    }

    @Test
    public void doubleGroupLabelsOnlyTheMaster() {
        BtMcGroupInfo group = new BtMcGroupInfo();
        group.setMasterInfo(speaker(1, "master", null));
        group.getPlayerInfos().put(2, speaker(2, "player", null));
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> labels = new ArrayList<>();

        // images is passed as null, and fillDisplayInfo still fills names and labels.
        BtMcGroupUtils.fillDisplayInfo(group, null, names, labels);

        assertEquals(Arrays.asList("master", "player"), names);
        // Two names but a single label, so the labels list need not run parallel to names.
        assertEquals(Collections.singletonList(R.string.btmc_label_master), labels);
    }
}
