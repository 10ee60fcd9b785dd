/*
 * Supplies setting strings through the SettingsResourceUtilsMc interface. getBooleanLabel picks
 * one of two strings, and getHelpText looks up a string by setting item type code in
 * titleStringIds. The display name, description and unit text methods only check their argument
 * for null, log a warning and return an empty string.
 */
package com.draratro.songpal.app.view.functions.devicesetting.info;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingItemType;
import com.draratro.songpal.app.j2objc.device.devicesetting.SettingsResourceUtilsMc;
import com.draratro.songpal.util.SpLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class provides setting strings
 */
public final class TobSettingsResourceUtils implements SettingsResourceUtilsMc {
    private static final String logTag = TobSettingsResourceUtils.class.getSimpleName();

    /**
     * Keyed by the code strings of four SettingItemType values. The map is wrapped as
     * unmodifiable, so the table cannot change after class initialisation.
     */
    private static final Map<String, Integer> titleStringIds = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put(SettingItemType.SOUND.getCode(), R.string.v3);
        put(SettingItemType.SYSTEM.getCode(), R.string.x3);
        put(SettingItemType.POWER.getCode(), R.string.u3);
        put(SettingItemType.OTHER.getCode(), R.string.s3);
    }});

    @Override
    public String getDisplayName(String paramTxt) {
        // A null argument throws NullPointerException before anything is logged; any non-null
        // value yields an empty string.
        Objects.requireNonNull(paramTxt);
        SpLog.warn(logTag, paramTxt + " is not defined as paramTxt.");
        return "";
    }

    @Override
    public String getDescription(String itemTitle) {
        Objects.requireNonNull(itemTitle);
        SpLog.warn(logTag, itemTitle + " is not defined as ItemTitle.");
        return "";
    }

    @Override
    public String getBooleanLabel(boolean isTarget) {
        return isTarget ? SongPal.getContext().getString(R.string.ik) : SongPal.getContext().getString(R.string.lk);
    }

    @Override
    public String getUnitText(String summaryTxt) {
        Objects.requireNonNull(summaryTxt);
        SpLog.warn(logTag, summaryTxt + " is not defined as summaryTxt.");
        return "";
    }

    @Override
    public String getHelpText(String itemTitle) {
        // A null or unknown code finds no entry, so the method logs a warning and returns an empty
        // string rather than failing.
        final Integer id = titleStringIds.get(itemTitle);
        if (id == null) {
            SpLog.warn(logTag, "Skip getting Setting Item Title, " + itemTitle + " is not defined for TITLE_STRING_TABLE.");
            return "";
        }
        return SongPal.getContext().getString(id);
    }
}
