/*
 * Builds a default Wi-Fi multiroom group name by appending the lowest numeric suffix, starting at
 * 1, that no existing group uses.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.foundation.MrGroup;

import java.util.Collection;

public class MrGroupUtils {

    /**
     * Generate a default Wifi multiroom group name.
     */
    public static String generateGroupName(String personName, Collection<MrGroup> groups) {
        String base = DeviceUtil.formatNameForStatus(personName,
                DeviceUtil.DeviceGroupStatus.WIFI_MULTIROOM) ;

        if (groups == null) {
            return base + 1;
        }

        // With base B and existing groups "B1" and "B2", the loop tries B1 and B2, then returns
        // "B3"; it ends because the collection is finite.
        int suffix = 1;
        String retName;
        while (true) {
            retName = base + suffix;
            boolean alreadyExists = false;
            for (MrGroup group : groups) {
                if (retName.equals(group.groupName)) {
                    alreadyExists = true;
                    break;
                }
            }

            if (alreadyExists) {
                ++suffix;
                continue;
            }
            return retName;
        }
    }
}
