/*
 * Reads the current application settings and logs each one as an obtained application setting
 * through LoggerWrapper, five calls in a fixed order. The settings are the LDAC preference and
 * LDAC quality from the playback service, the music search app, auto-launch, and the media library
 * sync flag. Boolean settings are reported as the ON or OFF tracking names.
 */
package com.draratro.songpal.app.actionlog;

import android.content.Context;

import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.ApplicationSettingValue;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.localplayer.mediadb.medialib.MediaLibSettings;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

public class ApplicationSettingLogHelper {
    /**
     * playbackService is used immediately, so it must be non-null.
     */
    public static void logApplicationSettings(Context context, PlaybackService playbackService) {
        // Bluetooth
        final boolean isLdacPreferredOn = playbackService.getLdacPreferred() == Const.LdacPreferred.ON;
        LoggerWrapper.logApplicationSettingObtained(ApplicationSettingCategory.BLUETOOTH,
                ApplicationSettingItem.LDAC_PREFERRED,
                (isLdacPreferredOn ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName()
        );

        // Only LdacQuality.HIGH is reported as ON; any other quality level is reported as OFF.
        final boolean isLdacQualityOn = playbackService.getLdacQuality() == Const.LdacQuality.HIGH;
        LoggerWrapper.logApplicationSettingObtained(ApplicationSettingCategory.BLUETOOTH,
                ApplicationSettingItem.LDAC_QUALITY,
                (isLdacQualityOn ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName()
        );

        // Search
        final String searchApp = AppSettingsPreference.getMusicSearchAppPackage();
        // The search app's package name is logged as it is. If none is set, the value is the
        // not-defined tracking name instead of null.
        LoggerWrapper.logApplicationSettingObtained(ApplicationSettingCategory.SEARCH_APP,
                ApplicationSettingItem.SEARCH_APP,
                searchApp != null ? searchApp : ApplicationSettingValue.SEARCH_APP_NOT_DEFINED.getTrackingName()
        );

        // Auto-Launch
        final boolean isAutoLaunch = AppSettingsPreference.isAutoLaunchEnabled();
        LoggerWrapper.logApplicationSettingObtained(ApplicationSettingCategory.AUTO_LAUNCH,
                ApplicationSettingItem.AUTO_LAUNCH,
                (isAutoLaunch ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName()
        );

        // Hide movie files
        final boolean isHideMovie = MediaLibSettings.isSyncEnabled(context);
        LoggerWrapper.logApplicationSettingObtained(ApplicationSettingCategory.HIDE_MOVIE,
                ApplicationSettingItem.HIDE_MOVIE,
                (isHideMovie ? ApplicationSettingValue.ON : ApplicationSettingValue.OFF).getTrackingName()
        );
    }
}
