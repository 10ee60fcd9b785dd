/*
 * Each getter chooses by release: from API 33 on the typed overload, which takes the expected
 * class, and before that the untyped call followed by Class.cast. A missing entry gives null on
 * both paths, since Class.cast passes null through. On older releases a stored value of another
 * class makes Class.cast throw ClassCastException.
 */
package com.draratro.songpal.localplayer.util;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Locale;

/**
 * Calls the typed getters of Intent, Bundle and Parcel that API 33 added, and their deprecated
 * untyped forms on older releases, so callers need no version check of their own.
 */
public final class DeprecatedApiSupportUtil {

    private DeprecatedApiSupportUtil() {
    }

    /**
     * TIRAMISU is API 33, the release that added the typed getters.
     */
    private static boolean hasTypedGetters() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    @SuppressWarnings("deprecation")
    public static <T extends Serializable> T getSerializableExtra(Intent intent, String name, Class<T> clazz) {
        if (hasTypedGetters()) {
            return intent.getSerializableExtra(name, clazz);
        }
        return clazz.cast(intent.getSerializableExtra(name));
    }

    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name, Class<T> clazz) {
        if (hasTypedGetters()) {
            return intent.getParcelableExtra(name, clazz);
        }
        return clazz.cast(intent.getParcelableExtra(name));
    }

    @SuppressWarnings("deprecation")
    public static <T extends Serializable> T getSerializable(Bundle bundle, String key, Class<T> clazz) {
        if (hasTypedGetters()) {
            return bundle.getSerializable(key, clazz);
        }
        return clazz.cast(bundle.getSerializable(key));
    }

    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key, Class<T> clazz) {
        if (hasTypedGetters()) {
            return bundle.getParcelable(key, clazz);
        }
        return clazz.cast(bundle.getParcelable(key));
    }

    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Class<T> clazz) {
        if (hasTypedGetters()) {
            // The class's own loader is handed in so the Parcelable's class can be found when the
            // parcel is read.
            return parcel.readParcelable(clazz.getClassLoader(), clazz);
        }
        return clazz.cast(parcel.readParcelable(clazz.getClassLoader()));
    }

    @SuppressWarnings("deprecation")
    public static <T extends Serializable> T readSerializable(Parcel parcel, Class<T> clazz) {
        if (hasTypedGetters()) {
            return parcel.readSerializable(clazz.getClassLoader(), clazz);
        }
        // The untyped readSerializable takes no loader, so the class's loader is only used on API
        // 33 and later.
        return clazz.cast(parcel.readSerializable());
    }

    /**
     * The Locale constructors are deprecated from API 36 on; Locale.forLanguageTag gives the same
     * locale for a plain language code such as "ja".
     */
    public static Locale createLocale(String language) {
        return Locale.forLanguageTag(language);
    }
}
