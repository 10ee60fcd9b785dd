/*
 * Every id getter ends in getId, which asks Resources.getIdentifier for the name under the type
 * "drawable" or "string" in the app's own package. The ResId and getResourceId forms only forward
 * to these. Icon names join a fixed prefix and suffix around the mode's enum name in lower case,
 * so a null mode gives "notifplayer_button_shuffle__normal". The action names forward to the
 * descriptions.
 */
package com.draratro.songpal.localplayer.util;

import android.content.Context;

import com.draratro.songpal.localplayer.playbackservice.Const;

import java.util.Locale;

/**
 * Looks the app's resources up by name, so the player and the scanner reach strings and icons
 * without compiling against the app's R. A name that has no resource gives id 0, and the string
 * getters then answer with the caller's default text.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getResourceId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getDrawableResId(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getStringResId(Context context, String name) {
        return getStringId(context, name);
    }

    public static String getString(Context context, String name, String defaultText) {
        int id = getStringId(context, name);
        // Resolves the id first so a missing name never reaches Context.getString, which would
        // throw for id 0.
        return id != 0 ? context.getString(id) : defaultText;
    }

    public static String getStringOrDefault(Context context, String name, String defaultText) {
        return getString(context, name, defaultText);
    }

    public static String getShuffleIconName(Const.ShuffleMode mode) {
        return "notifplayer_button_shuffle_" + lowerName(mode) + "_normal";
    }

    public static String getRepeatIconName(Const.RepeatMode mode) {
        return "notifplayer_button_repeat_" + lowerName(mode) + "_normal";
    }

    public static String getShuffleDescription(Context context, Const.ShuffleMode mode) {
        // The name passed is empty, so getId returns 0 and the result is always the default text,
        // for example "shuffle " followed by the lower-case mode name.
        return getStringOrDefault(context, "", "shuffle " + lowerName(mode));
    }

    public static String getRepeatDescription(Context context, Const.RepeatMode mode) {
        return getStringOrDefault(context, "", "repeat " + lowerName(mode));
    }

    public static String getShuffleActionName(Context context, Const.ShuffleMode mode) {
        return getShuffleDescription(context, mode);
    }

    public static String getRepeatActionName(Context context, Const.RepeatMode mode) {
        return getRepeatDescription(context, mode);
    }

    private static String lowerName(Enum<?> mode) {
        // Locale.ROOT keeps the lower-casing the same whatever the phone's language, so the built
        // names match resource names.
        return mode == null ? "" : mode.name().toLowerCase(Locale.ROOT);
    }

    private static int getId(Context context, String name, String type) {
        // Null or empty names answer 0 without asking Resources.
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
