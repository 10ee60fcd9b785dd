/*
 * Maps a setting tree item to an action-log category. It climbs to the ancestor just below the
 * root and translates that ancestor's capability type: OTHER, SOUND, POWER and SYSTEM have
 * counterparts, and any other type becomes UNKNOWN.
 */
package com.draratro.songpal.app.j2objc.actionlog.util;

import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingItemType;
import com.draratro.songpal.app.j2objc.device.devicesetting.TreeItemMc;

public final class AlUtils {
    public static AlSettingCategory toSettingCategory(TreeItemMc mc) {
        SettingItemType type = findTopLevelItem(mc)
                .getCapability().getType();
        switch (type) {
            case OTHER: return AlSettingCategory.OTHER;
            case SOUND: return AlSettingCategory.SOUND;
            case POWER: return AlSettingCategory.POWER_STATUS;
            case SYSTEM: return AlSettingCategory.SYSTEM;
            default: return AlSettingCategory.UNKNOWN;
        }
    }

    // Walks up to the item directly below the tree root.
    private static TreeItemMc findTopLevelItem(TreeItemMc mc) {
        TreeItemMc current = mc;
        while (true) {
            TreeItemMc parent = current.getParent();
            // True only on the first pass, when the starting item is itself the root, which is
            // then returned.
            if (parent == null) {
                return current;
            } else if (parent.getParent() == null) {
                return current;
            } else {
                current = parent;
            }
        }
    }
}
