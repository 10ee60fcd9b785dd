/*
 * Turns a player setting tree item into three strings for action logging. The category comes from
 * the item's top-level ancestor, the item name from its title, and the value from its displayed
 * value text, parsed according to the item kind. If either the category or the item title cannot
 * be parsed, all three fields stay null. CrossfadeValue converts crossfade settings into either
 * the "off" resource text or a number string.
 */
package com.draratro.songpal.app.actionlog;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingCheckBoxTypeValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingEqValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingVptValue;

public class AlPlayerSetting {

    private String categoryName;
    private String itemName;
    private String valueName;

    AlPlayerSetting(MobileDeviceTreeItem item) {
        TreeItem currentItem = item;
        // Climbs until the current node's parent has no parent, which leaves the direct child of
        // the root. Example: for root > Sound > Equalizer, starting at Equalizer, the parent Sound
        // still has a parent, so it moves to Sound. Sound's parent is the root, so it stops there.
        while (currentItem.getParent() != null && currentItem.getParent().getParent() != null) {
            currentItem = currentItem.getParent();
        }
        AlPlayerSettingCategory parsedCategory = AlUtils.parsePlayerSettingCategory(currentItem.getTitlePresenter().getText());
        AlPlayerSettingItem parsedItem = AlUtils.parsePlayerSettingItem(item.getTitlePresenter().getText());
        // An early return leaves categoryName, itemName and valueName all null.
        if (parsedCategory == null || parsedItem == null) {
            return;
        }

        categoryName = parsedCategory.getWireValue();
        itemName = parsedItem.getWireValue();
        // Item kinds not listed below reach default, leaving valueName null while the category and
        // item names are set.
        switch (parsedItem) {
            case EQUALIZER:
                AlPlayerSettingEqValue eqValue = AlUtils.parseEqValue(item.getValuePresenter().getText());
                if (eqValue != null) {
                    valueName = eqValue.getWireValue();
                }
                break;
            case VPT:
                AlPlayerSettingVptValue vptValue = AlUtils.parseVptValue(item.getValuePresenter().getText());
                if (vptValue != null) {
                    valueName = vptValue.getWireValue();
                }
                break;
            case DIRECT_MODE:
            case SOURCE_DIRECT:
            case DSEE_HX:
            case DYNAMIC_NORMALIZER:
                AlPlayerSettingCheckBoxTypeValue checkBoxTypeValue = AlUtils.parseCheckBoxValue(item.getValuePresenter().getText());
                if (checkBoxTypeValue != null) {
                    valueName = checkBoxTypeValue.getWireValue();
                }
                break;
            case CROSSFADE:
                // Unlike the other branches, this one always produces a CrossfadeValue, so
                // valueName is non-null here.
                valueName = CrossfadeValue.fromSetting(item.getValuePresenter().getText()).getValue();
                break;
            default:
                break;
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getValueName() {
        return valueName;
    }

    public static class CrossfadeValue {
        private final String value;

        CrossfadeValue(String value) {
            this.value = value;
        }

        /**
         * Creates from the value text of a setting item.
         * @param settingItemString the displayed value of the crossfade setting.
         * @return CrossfadeValue
         */
        public static CrossfadeValue fromSetting(String settingItemString) {
            // The text is compared with the localized "off" label. A null argument throws at
            // equals.
            final Context context = SongPal.getContext();
            if (settingItemString.equals(context.getString(R.string.crossfade_off_setting))) {
                return new CrossfadeValue(context.getString(R.string.crossfade_off_value));
            } else {
                // Keep only the digits
                final String numbersOnly = settingItemString.replaceAll("[^0-9]", "");

                // Example: a display text of "3 sec" becomes "3". Text with no digits gives an
                // empty string.
                return new CrossfadeValue(numbersOnly);
            }
        }

        /**
         * When enabled, the number is written in decimal, e.g. 5 gives "5". When disabled, the
         * numeric value is ignored and the "off" resource text is used.
         */
        public static CrossfadeValue fromEnabledAndValue(boolean isEnabled, int value) {
            final Context context = SongPal.getContext();
            return isEnabled ? new CrossfadeValue(String.valueOf(value))
                    : new CrossfadeValue(context.getString(R.string.crossfade_off_value));
        }

        static CrossfadeValue off() {
            final Context context = SongPal.getContext();
            return new CrossfadeValue(context.getString(R.string.crossfade_off_value));
        }

        public String getValue() {
            return value;
        }
    }
}
