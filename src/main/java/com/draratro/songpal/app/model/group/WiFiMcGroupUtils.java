/*
 * Fills three parallel lists for an overview card that describes a multi-channel group: one image
 * resource ID, one text and one label resource ID per member. Each member adds to all three lists
 * together, so equal indices describe the same member. The lists are appended to and never
 * cleared.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.R;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.overview.info.Card;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.upnp.client.multichannel.GroupType;

import java.util.ArrayList;

public class WiFiMcGroupUtils {
    public static void collectGroupInfo(Card card, McGroup group, DeviceRegistry registry,
                                        ArrayList<Integer> imageResIds, ArrayList<String> texts,
                                        ArrayList<Integer> labelResIds) {
        // For surround groups, the card's own device is always listed as the main unit. Up to two
        // rear speakers follow, each only when both its UUID and its player info are present,
        // giving one to three entries.
        if (group.getGroupType() == GroupType.SURROUND_DOUBLE_REAR
                || group.getGroupType() == GroupType.SURROUND_SINGLE_REAR) {
            imageResIds.add(DeviceInfoUtil.getDeviceImageResId(card.getDevice()));
            texts.add(DeviceUtil.getDeviceName(card.getDevice()));
            labelResIds.add(R.string.group_surround_main);

            if (group.getUuid() != null && group.getPlayerInfo() != null) {
                imageResIds.add(DeviceInfoUtil.getDeviceImageResIdByUuid(registry, group.getUuid(), group.getPlayerInfo().modelName));
                texts.add(group.getPlayerInfo().friendlyName);
                labelResIds.add(R.string.group_surround_first_rear);
            }
            if (group.getMasterUuid() != null && group.getMasterPlayerInfo() != null) {
                imageResIds.add(DeviceInfoUtil.getDeviceImageResIdByUuid(registry,group.getMasterUuid(), group.getMasterPlayerInfo().modelName));
                texts.add(group.getMasterPlayerInfo().friendlyName);
                labelResIds.add(R.string.group_surround_second_rear);
            }
        } else if (group.getGroupType() == GroupType.STEREO
                && card.getCapability().getDisplayName() != null) {
            // Stereo groups are listed only when the card has a display name. A null group UUID
            // with a known master puts the card's device first and the master second. A known UUID
            // with a null master puts that player first and the card's device second. Any other
            // combination, like any other group type, adds nothing.
            if (group.getUuid() == null && group.getMasterUuid() != null && group.getMasterPlayerInfo() != null) {
                imageResIds.add(DeviceInfoUtil.getDeviceImageResId(card.getDevice()));
                texts.add(card.getCapability().getDisplayName());
                labelResIds.add(R.string.group_stereo_first_self);

                imageResIds.add(DeviceInfoUtil.getDeviceImageResIdByUuid(registry, group.getMasterUuid(), group.getMasterPlayerInfo().modelName));
                texts.add(group.getMasterPlayerInfo().friendlyName);
                labelResIds.add(R.string.group_stereo_second);
            } else if (group.getUuid() != null && group.getMasterUuid() == null && group.getPlayerInfo() != null) {
                imageResIds.add(DeviceInfoUtil.getDeviceImageResIdByUuid(registry, group.getUuid(), group.getPlayerInfo().modelName));
                texts.add(group.getPlayerInfo().friendlyName);
                labelResIds.add(R.string.group_stereo_first);

                imageResIds.add(DeviceInfoUtil.getDeviceImageResId(card.getDevice()));
                texts.add(card.getDevice().getCapability().getDisplayName());
                labelResIds.add(R.string.group_stereo_second_self);
            }
        }
    }
}
