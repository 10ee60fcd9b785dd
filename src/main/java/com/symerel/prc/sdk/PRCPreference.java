package com.symerel.prc.sdk;

import android.content.Context;

/**
 * The PRC push settings kept in the app's private preferences: which component handles incoming
 * GCM messages, and whether push is enabled.
 */
public final class PRCPreference {

    private static final String PREFERENCE_NAME = "PRC_PREFERENCE";

    private static final String KEY_RECEIVER_CLASS_NAME = "receiver_class_name";

    private static final String KEY_PUSH_ENABLED = "push_enabled";

    private PRCPreference() {
    }

    /**
     * @return the class name of the component that handles GCM messages, "" when none is set
     */
    public static String getReceiverClassName(final Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_RECEIVER_CLASS_NAME, "");
    }

    /**
     * @return "true" or "false" as stored; "false" when nothing is stored
     */
    public static String getPushEnabled(final Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_PUSH_ENABLED, "false");
    }
}
