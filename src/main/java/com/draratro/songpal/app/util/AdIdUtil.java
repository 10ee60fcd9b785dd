/*
 * Reads the advertising ID through Google Play services and applies the user's limit-ad-tracking
 * setting. fetchAdvertisingInfo does the lookup and returns null on failure. getAdId,
 * isAdIdChanged and isOptedOut each fetch fresh info, then test it through isAdTrackingAllowed or
 * the opt-out flag. isAdIdChanged compares the current ID with the one stored in KeysPreference.
 */
package com.draratro.songpal.app.util;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.KeysPreference;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;

public class AdIdUtil {
    private static String logTag = AdIdUtil.class.getSimpleName();

    /**
     * Returns null both when the lookup fails and when the user has limited ad tracking.
     */
    public static String getAdId() {
        AdvertisingIdClient.Info info = fetchAdvertisingInfo();
        if (!isAdTrackingAllowed(info)) {
            return null;
        }
        return info.getId();
    }

    /**
     * The three caught exception types all map to a null result, so every caller must handle null.
     */
    public static AdvertisingIdClient.Info fetchAdvertisingInfo() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SongPal.getContext());
            SpLog.debug(logTag, "get AdId succeeded " + adInfo.toString());
        } catch (IOException
                | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            SpLog.warn(logTag, "get AdId failed");
            adInfo = null;
        }
        return adInfo;
    }

    /**
     * False when the info cannot be fetched or tracking is limited, so an opted-out user never
     * reports a change.
     */
    public static boolean isAdIdChanged() {
        AdvertisingIdClient.Info info = fetchAdvertisingInfo();
        if (!isAdTrackingAllowed(info)) {
            return false;
        }

        return isSavedAdIdDifferent(info);
    }

    private static boolean isSavedAdIdDifferent(AdvertisingIdClient.Info info) {
        if (info == null) {
            return false;
        }
        String savedAdId = KeysPreference.getAdId();
        String currentAdId = info.getId();
        SpLog.debug(logTag, "savedAdId   = " + savedAdId);
        SpLog.debug(logTag, "currentAdId = " + currentAdId);

        // A null current ID counts as unchanged. A null saved ID with a non-null current ID counts
        // as changed.
        return currentAdId != null
                && !currentAdId.equals(savedAdId);
    }

    public static boolean isOptedOut() {
        AdvertisingIdClient.Info info = fetchAdvertisingInfo();
        // When the info cannot be fetched this returns false, whereas isAdTrackingAllowed treats
        // the same case as not allowed.
        return info != null && info.isLimitAdTrackingEnabled();
    }

    private static boolean isAdTrackingAllowed(AdvertisingIdClient.Info info) {
        if (info == null) {
            return false;
        } else {
            boolean isOptedOut = info.isLimitAdTrackingEnabled();
            SpLog.debug(logTag, "isOptOuted = " + isOptedOut);
            // If Advertising info is not null and OptOut is true, ad tracking is not allowed.
            return !isOptedOut;
        }
    }
}
