/*
 * Tells how a setting item is shown and edited. DSappliSettingItem.getPresenters reads it to
 * choose BOOLEAN and preset option lists, and LABEL items are marked labelled when they are built.
 */
package com.draratro.songpal.app.protocol.dsappli.data;

public enum DSappliDisplayType {
    /**
     * SettingItemがディレクトリである場合
     */
    DIRECTORY,

    /**
     * SettingItemがlabelである場合
     */
    LABEL,

    /**
     * SettingItemがBooleanである場合
     */
    BOOLEAN,

    /**
     * SettingItemがEnumである場合
     */
    ENUM,

    /**
     * SettingItemがIntegerである場合
     */
    INTEGER,

    /**
     * SettingItemがDualPickerである場合
     */
    DUAL_PICKER,

    /**
     * SettingItemがSliderである場合
     */
    SLIDER,

    /**
     * FMプリセットを設定する場合
     */
    PRESET_FM,

    /**
     * AMプリセットを設定する場合
     */
    PRESET_AM,

    /**
     * DABプリセットを設定する場合
     */
    PRESET_DAB,

    /**
     * アラームの音源を設定する場合
     */
    ALARM_SOUND_SOURCE_TOP,
}
