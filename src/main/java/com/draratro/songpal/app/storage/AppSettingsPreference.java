/*
 * Keeps app-wide settings in one private SharedPreferences file: EULA and privacy policy agreement
 * flags, versions and times, launch and update markers, permission-explanation flags, country
 * code, auto-launch, welcome progress and a few stored ids. Every accessor goes through the lazily
 * cached preferences instance. Writes use apply(), so they reach memory at once and disk in the
 * background. Reads fall back to defaults such as -1, false or an empty string when a key was
 * never written. reset() drops the cached instance so the next accessor fetches it again from the
 * context.
 */
package com.draratro.songpal.app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.PackageUtil;

import java.util.Locale;

/**
 * A collection of global information for the application.
 */
public class AppSettingsPreference {

    /**
     * Default that getLastLaunchedVersion returns when no version is stored. It is public and not
     * final, so any caller can change the fallback value.
     */
    public static int unsetVersion = -1;

    /**
     * Cached on first use by getPreferences and cleared by reset; every accessor in this class
     * shares it.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        // The context is needed only on the first access after class load or after reset, so
        // SongPal.getContext() must return a usable context by then.
        if (preferences == null) {
            preferences = SongPal.getContext().getSharedPreferences(
                    dbFileName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Do nothing.
     */
    public static void noOp() {

    }

    /**
     * Reset the SharedPreferences in memory.
     */
    public static void reset() {
        // Only the cached reference is cleared. Stored values stay on disk, and the next
        // getPreferences call asks the context for the file again.
        preferences = null;
    }

    /**
     * Name of the preferences file; changing it would leave values already stored under the old
     * name unread.
     */
    private static final String dbFileName = "songpal-app-settings-preferences";

    private static final String eulaLastAgreedVersionKey = "eula_last_agreed_version";
    private static final String isEulaAgreed = "is_eula_agreed";
    private static final String eulaLastAgreedTimeKey = "eula_last_agreed_time";

    private static final String ppLastAgreedVersionKey = "pp_last_agreed_version";
    private static final String isPpAgreed = "is_pp_agreed";

    private static final String eulaLastReceivedVersionKey = "eula_last_received_version";
    private static final String lastLaunchedVersionKey = "last_launched_version";
    private static final String ldacAlertChecked = "ldac_information_checked";
    private static final String addAppUpdated = "add_app_updated";

    private static final String locationPermissionNecessityExplained = "LocationPermissionAlreadyExplained";
    private static final String btPermissionConfirmed = "BTPermissionConfirmed";

    private static final String selectedCountryCode = "selected_country_code";

    private static final String autoLaunchEnabled = "auto_launch_enabled";
    private static final String musicSearchApp = "music_search_app_pkg";
    private static final String hasPassedWelcome = "has_passed_welcome";

    private static final String pushNotificationMessageId = "PushNotificationReceivedMessageId";

    private static final String ppLastReceivedVersion = "pp_last_received_version";

    private static final String ppDirectoryName = "pp_directory_name";

    private static final String ppFullContentForceDisplayVersion = "pp_full_content_force_display_version";

    private static final String ppUsageLastReceivedVersionKey = "pp_usage_last_received_version";
    private static final String ppUsageConfirmedVersionKey = "pp_usage_confirmed_version";
    private static final String isPpUsageAgreed = "is_pp_usage_agreed";

    private static final String isDefaultMusicAppRegistered = "default_music_app_registered";

    private static final String agreementIdPart = "product_improvement_agreement_id_part";

    /**
     * Saves EULA information of the application.
     */
    public static void setEulaAgreed(boolean agreed, int version) {
        // All three values go into one editor and are applied together; the time is taken at the
        // call, in milliseconds since the epoch.
        getPreferences().edit()
                .putBoolean(isEulaAgreed, agreed)
                .putInt(eulaLastAgreedVersionKey, version)
                .putLong(eulaLastAgreedTimeKey, System.currentTimeMillis())
                .apply();
    }

    /**
     * Gets the EULA's version last agreed by user.
     */
    public static int getEulaLastAgreedVersion() {
        return getPreferences().getInt(eulaLastAgreedVersionKey, -1);
    }

    /**
     * Get flag set if user has agreed EULA or not.
     * If flag is not stored, returns true if eula version is set.
     */
    public static boolean isEulaAgreed() {
        // If the flag was never written, agreement is inferred from the version. A stored version
        // of 3 gives true, while a missing version reads as -1 and gives false. A stored flag
        // always wins over the version.
        return getPreferences().getBoolean(isEulaAgreed, (getEulaLastAgreedVersion() != -1));
    }

    /**
     * Sets last received EULA version.
     */
    public static void setEulaLastReceivedVersion(int version) {
        getPreferences().edit().putInt(eulaLastReceivedVersionKey, version).apply();
    }

    /**
     * Gets last received EULA version.
     */
    public static int getEulaLastReceivedVersion() {
        return getPreferences().getInt(eulaLastReceivedVersionKey, -1);
    }

    public static void setPpAgreed(boolean agreed, int version) {
        // Records the current time under the same last-agreed time key the EULA setter uses. That
        // key therefore holds the time of whichever EULA, privacy policy or policy usage agreement
        // was saved last.
        getPreferences().edit()
                .putBoolean(isPpAgreed, agreed)
                .putInt(ppLastAgreedVersionKey, version)
                .putLong(eulaLastAgreedTimeKey, System.currentTimeMillis())
                .apply();
    }

    public static void setPpUsageAgreed(boolean agreed, int version) {
        // Same pattern as setPpAgreed: the version goes to the confirmed-version key, and the time
        // again overwrites the shared last-agreed time.
        getPreferences().edit()
                .putBoolean(isPpUsageAgreed, agreed)
                .putInt(ppUsageConfirmedVersionKey, version)
                .putLong(eulaLastAgreedTimeKey, System.currentTimeMillis())
                .apply();
    }

    public static void setPpUsageLastReceivedVersion(int version) {
        getPreferences().edit().putInt(ppUsageLastReceivedVersionKey, version).apply();
    }

    public static int getPpLastAgreedVersion() {
        return getPreferences().getInt(ppLastAgreedVersionKey, -1);
    }

    public static void setPpLastReceivedVersion(int version) { getPreferences().edit().putInt(ppLastReceivedVersion, version).apply(); }

    public static int getPpLastReceivedVersion() {
        return getPreferences().getInt(ppLastReceivedVersion, -1);
    }

    public static void setPpDirectoryName(String name) { getPreferences().edit().putString(ppDirectoryName, name).apply(); }

    public static String getPpDirectoryName() {
        // Returns an empty string when no directory name has been saved.
        return getPreferences().getString(ppDirectoryName, "");
    }

    public static void setPpFullContentForceDisplayVersion(int version) {
        getPreferences().edit().putInt(ppFullContentForceDisplayVersion, version).apply();
    }

    public static int getPpFullContentForceDisplayVersion() {
        return getPreferences().getInt(ppFullContentForceDisplayVersion, -1);
    }

    public static int getPpUsageLastReceivedVersion() {
        return getPreferences().getInt(ppUsageLastReceivedVersionKey, -1);
    }

    public static int getPpUsageConfirmedVersion() {
        return getPreferences().getInt(ppUsageConfirmedVersionKey, -1);
    }

    public static boolean isPpUsageAgreed() {
        // Unlike isEulaAgreed, there is no fallback to the stored version: a missing flag reads as
        // false even if a confirmed version exists.
        return getPreferences().getBoolean(isPpUsageAgreed, false);
    }

    /**
     * Sets application's last launched versionCode.
     */
    public static void setLastLaunchedVersion() {
        // Stores the running app's version code as PackageUtil reports it; until this is first
        // called, getLastLaunchedVersion returns unsetVersion.
        getPreferences().edit().putInt(lastLaunchedVersionKey, PackageUtil.getVersionCode()).apply();
    }

    /**
     * Gets last launched application's versionCode.
     */
    public static int getLastLaunchedVersion() {
        return getPreferences().getInt(lastLaunchedVersionKey, unsetVersion);
    }

    /**
     * Sets LDAC information checked flag.
     */
    public static void setLdacInformationChecked() {
        // Only ever sets true; no method in this class clears the flag again.
        getPreferences().edit().putBoolean(ldacAlertChecked, true).apply();
    }

    /**
     * Gets LDAC information checked flag.
     */
    public static boolean isLdacInformationChecked() {
        return getPreferences().getBoolean(ldacAlertChecked, false);
    }

    /**
     * Sets version upgrade flag
     */
    public static void setAppUpdated( boolean isUpdated ) {
        getPreferences().edit().putBoolean(addAppUpdated, isUpdated).apply();
    }

    /**
     * Gets version upgrade flag
     */
    public static boolean isAppUpdated() {
        return getPreferences().getBoolean(addAppUpdated, false);
    }

    public static boolean isLocationPermissionExplained() {
        return getPreferences().getBoolean(locationPermissionNecessityExplained, false);
    }

    public static void setLocationPermissionExplained(boolean isExplained) {
        getPreferences().edit().putBoolean(locationPermissionNecessityExplained, isExplained).apply();
    }

    public static boolean isBtPermissionConfirmed() { return getPreferences().getBoolean(btPermissionConfirmed, false); }

    public static void setBtPermissionConfirmed(boolean isConfirmed) {
        getPreferences().edit().putBoolean(btPermissionConfirmed, isConfirmed).apply();
    }

    /**
     * Stores the selected country code in lower case.
     */
    public static void setSelectedCountryCode(@NonNull String countryCode) {
        // Lower-casing with Locale.ENGLISH keeps the result independent of the device locale, so
        // "JP" is stored as "jp" on every device. A null argument would throw at toLowerCase.
        getPreferences().edit().putString(selectedCountryCode, countryCode.toLowerCase(Locale.ENGLISH)).apply();
    }

    @NonNull
    public static String getSelectedCountryCode() {
        String countryCode = getPreferences().getString(selectedCountryCode, "");
        // The null check keeps the @NonNull promise even if the store hands back null.
        return (countryCode != null ? countryCode : "");
    }

    public static void setAutoLaunchEnabled(boolean enabled) {
        getPreferences().edit().putBoolean(autoLaunchEnabled, enabled).apply();
    }

    public static boolean isAutoLaunchEnabled() {
        // When nothing is stored, auto-launch defaults to on below Android 10 (API 29, Q) and to
        // off from Android 10 upward.
        boolean defaultValue = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
        return getPreferences().getBoolean(autoLaunchEnabled, defaultValue);
    }

    public static void setMusicSearchAppPackage( String musicSearchAppPackage ) {
        getPreferences().edit().putString(musicSearchApp, musicSearchAppPackage).apply();
    }

    public static String getMusicSearchAppPackage() {
        // Returns null, not an empty string, when no package has been stored.
        return getPreferences().getString(musicSearchApp, null);
    }

    public static void setHasPassedWelcome( boolean isFinished ){
        getPreferences().edit().putBoolean(hasPassedWelcome, isFinished).apply();
    }

    public static boolean hasPassedWelcome() {
        return getPreferences().getBoolean(hasPassedWelcome, false);
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener is told about changes to every key in this file. The platform holds
        // listeners only weakly, so the caller must keep its own reference for callbacks to keep
        // arriving.
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }


    public static void setPushNotificationMessageId(String messageId) {
        getPreferences().edit().putString(pushNotificationMessageId, messageId).apply();
    }

    @NonNull
    public static String getPushNotificationMessageId() {
        // Empty string when no message id has been stored, which keeps the @NonNull annotation
        // true.
        return getPreferences().getString(pushNotificationMessageId, "");
    }

    public static void setDefaultMusicAppRegistered(boolean isRegistered) {
        getPreferences().edit().putBoolean(isDefaultMusicAppRegistered, isRegistered).apply();
    }

    public static boolean isDefaultMusicAppRegistered() {
        return getPreferences().getBoolean(isDefaultMusicAppRegistered, false);
    }

    public static void setAgreementIdPart(@NonNull String idPart) {
        getPreferences().edit().putString(agreementIdPart, idPart).apply();
    }

    public static String getAgreementIdPart() {
        // Returns an empty string when no agreement id part has been received.
        return getPreferences().getString(agreementIdPart, "");
    }

    /**
     * Clears what the agreements left besides their versions: the time of the last agreement and
     * the agreement id part.
     */
    public static void clearAgreementInfo() {
        // Both removals share one editor and are applied together. Afterwards getAgreementIdPart
        // returns an empty string, while the agreement versions and flags stay as they were.
        getPreferences().edit()
                .remove(eulaLastAgreedTimeKey)
                .remove(agreementIdPart)
                .apply();
    }
}
