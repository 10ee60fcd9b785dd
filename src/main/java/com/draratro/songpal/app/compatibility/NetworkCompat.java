/*
 * Checks once whether Build.MANUFACTURER, lower-cased with the English locale, contains the
 * substring tested in isSamsungDevice. It caches the answer in a static Boolean guarded by a lock
 * and exposes only the negation publicly.
 */
package com.draratro.songpal.app.compatibility;

import android.os.Build;

import java.util.Locale;

public class NetworkCompat {
    private static final Object lock = new Object();
    private static Boolean samsungCached;

    private static boolean isSamsungDevice() {
        synchronized (lock) {
            if (samsungCached == null) {
                final String manufacturer = Build.MANUFACTURER
                        .toLowerCase(Locale.ENGLISH);
               samsungCached = manufacturer.contains("samsung");
            }
            return samsungCached;
        }
    }

    public static boolean isNotSamsungDevice() {
        return !isSamsungDevice();
    }
}
