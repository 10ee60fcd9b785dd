/*
 * Maps a settings-screen category to a constant whose string key is used in action logs.
 * fromTreeItem first reads the setting-item assortment of a TandemTreeItem. If that gives no
 * answer, it falls back to fromPresenter on the item's title presenter, which matches the title's
 * string resource id. UNKNOWN means the input was null or could not be inspected. OTHER means the
 * input was inspected but not recognised.
 */
package com.draratro.songpal.app.actionlog;

import com.draratro.songpal.R;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.util.SpLog;

public enum AlSettingCategory {
    UNKNOWN("unknown"),
    OTHER("other"),
    SOUND("sound"),
    SPEAKER("speaker"),
    DISPLAY("display"),
    CLOCK_TIMER("clockTimer"),
    POWER_STATUS("powerOption"),
    SYSTEM("system"),
    ABOUT("about"),
    SONGPAL_SETTING("songpalSetting"),
    LIGHTING_CONTROL("lightingControl"),
    PARTY_BOOSTER("partyBooster"),
    PUSH_AND_PLAY("pushAndPlay");

    /**
     * Key text for the category. It has no getter and is package-private, so classes in this
     * package read it directly.
     */
    final String name;

    AlSettingCategory(String name) {
        this.name = name;
    }

    /**
     * Returns UNKNOWN when the presenter is null or is not a ResourcePresenter. Otherwise it
     * matches the resource id against known category titles.
     */
    static AlSettingCategory fromPresenter(Presenter category) {
        if (category == null) {
            SpLog.debug("SettingCategory", "category == null");
            return UNKNOWN;
        }

        // the presenter holds the string resource id of the category title
        if (category instanceof ResourcePresenter) {
            switch (((ResourcePresenter)category).getResourceId()) {
                case R.string.setting_category_sound:
                    return SOUND;
                case R.string.setting_category_speaker:
                    return SPEAKER;
                case R.string.setting_category_display:
                    return DISPLAY;
                case R.string.setting_category_clock_timer:
                    return CLOCK_TIMER;
                case R.string.setting_category_power_status:
                    return POWER_STATUS;
                case R.string.setting_category_system:
                    return SYSTEM;
                case R.string.setting_category_lighting_control:
                    return LIGHTING_CONTROL;
                case R.string.setting_category_party_booster:
                    return PARTY_BOOSTER;
                case R.string.setting_category_about:
                    return ABOUT;
                case R.string.setting_category_app_setting:
                    return SONGPAL_SETTING;
                // An unlisted resource id, such as a new category title, gives OTHER rather than
                // UNKNOWN, because the presenter was still readable.
                default:
                    return OTHER;
            }
        } else {
            // Other presenter types carry no resource id to switch on, so the category cannot be
            // identified.
            SpLog.debug("SettingCategory", "category != ResourcePresenter");
            return UNKNOWN;
        }
    }

    /**
     * Tandem items are classified by assortment before their title is consulted. For example,
     * ROOT_SOUND gives SOUND whatever the title says.
     */
    static AlSettingCategory fromTreeItem(TreeItem categoryRootTreeItem) {
        if (categoryRootTreeItem == null) {
            SpLog.debug("SettingCategory", "categoryRootTreeItem == null");
            return UNKNOWN;
        }
        if (categoryRootTreeItem instanceof TandemTreeItem) {
            TandemTreeItem tandemItem = (TandemTreeItem) categoryRootTreeItem;
            // If the setting item or its identifier is missing, the assortment switch is skipped
            // and the title presenter decides.
            if (tandemItem.getSettingItem() != null && tandemItem.getSettingItem().getIdentifier() != null) {
                TdmSettingItemIdentifier.Assortment assortment = tandemItem.getSettingItem().getIdentifier().getAssortment();
                switch (assortment) {
                    case ROOT_SOUND:
                        return SOUND;
                    case SYSTEM_SPEAKER_SETUP:
                        return SPEAKER;
                    case SYSTEM_DISPLAY:
                        return DISPLAY;
                    case SYSTEM_CLOCK_TIMER:
                        return CLOCK_TIMER;
                    case SYSTEM_POWER_STATUS:
                        return POWER_STATUS;
                    case SYSTEM_SYSTEM:
                        return SYSTEM;
                    case SYSTEM_LIGHTING:
                        return LIGHTING_CONTROL;
                    case SYSTEM_SPEAKER_ACTION_CONTROL:
                        return PARTY_BOOSTER;
                    // This assortment returns OTHER at once and never reaches the title lookup
                    // below.
                    case SYSTEM_WHOLE_SYSTEM_SETUP:
                        return OTHER;
                    default:
                        // Unlisted assortments break out of the switch and fall through to the
                        // title-based lookup.
                        break;
                }
            }
        }
        // Both non-tandem items and unresolved tandem items end here. For example, a title id of
        // setting_category_about gives ABOUT, and a null title presenter gives UNKNOWN.
        return fromPresenter(categoryRootTreeItem.getTitlePresenter());
    }
}
