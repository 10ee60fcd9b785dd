/*
 * Shared shape for sound-setting action beans: a category, an item within it and that item's
 * value, each optional and bounded 1 to 64, on top of the inherited eventId. The changing,
 * obtained and received subclasses add nothing, so they differ from each other only by type. All
 * three values are held as text, so a numeric setting must be turned into a String before
 * setValue.
 */
package com.draratro.csx.bda.format.actionlog.songpal.action;

import com.draratro.csx.bda.format.actionlog.Restriction;

public class SongPalSoundSettingBase extends SongPalPlayerBase {
    private String category = null; // カテゴリ名。
    private String item = null; // アイテム名。
    private String value = null; // カテゴリアイテム値。

    public void setCategory(String category) {
        this.category = category;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getCategory() {
        return category;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getItem() {
        return item;
    }

    /**
     * @return null可。
     */
    @Restriction(maxValue = 64, minValue = 1)
    public String getValue() {
        return value;
    }
}
