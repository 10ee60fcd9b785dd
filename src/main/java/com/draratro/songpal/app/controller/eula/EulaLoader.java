package com.draratro.songpal.app.controller.eula;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch recent EULA version from REST API.
 */
public class EulaLoader {
    private static final String logTag = EulaLoader.class.getSimpleName();

    /**
     * 30 seconds in milliseconds (30,000), narrowed to int because the HTTP client takes int
     * timeouts.
     */
    private static final int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * Callback for fetching EULA version
     */
    public interface Callback {
        void onVersionLoaded(int version);
        void onLoadFailed(HttpException exception);
        void onConfigInvalid();
    }

    /**
     * Fetch recent EULA version (timeout = 30 sec).
     * <p>
     * Can be called in UI thread. Callback is called after REST API access.
     * </p>
     *
     * @param callback Callback to receive version
     */
    public static void load(final Callback callback) {
        loadWithTimeout(callback, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Fetch recent EULA version.
     * <p>
     * Can be called in UI thread. Callback is called after REST API access.
     * </p>
     *
     * @param callback Callback to receive version
     * @param timeout Timeout value for fetching
     * @param unit Timeout unit for fetching
     */
    public static void loadWithTimeout(final Callback callback, final long timeout,
            final TimeUnit unit) {
        // The request and every callback run on a worker thread, so callers on the UI thread must
        // post results back themselves. An HTTP failure reaches onLoadFailed and a malformed
        // response reaches onConfigInvalid. Other exceptions are not caught here.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int version = fetchUrgentVersion(unit.toMillis(timeout));
                    callback.onVersionLoaded(version);
                } catch (HttpException e) {
                    SpLog.logException(logTag, e);
                    callback.onLoadFailed(e);
                } catch (JSONException e) {
                    SpLog.logException(logTag, e);
                    callback.onConfigInvalid();
                }
            }
        });
    }

    /**
     * Check if EULA & PP re-acceptance is required.
     *
     * Update check is done if:
     * - 10 hours passed since last check.
     * - Apps's version code is increased since last check.
     *
     * @return true if EULA is not agreed yet.
     */
    public static boolean checkEula() {
        int currentVersion = AppSettingsPreference.getAgreedEulaVersion();
        // -1 means that no EULA has been agreed yet
        if (currentVersion == -1) {
            SpLog.info(logTag, "EULA is not agreed yet");
            return true;
        } else {
            long latest = AppSettingsPreference.getLastEulaCheckTime();
            long now = System.currentTimeMillis();
            // 10 hours
            long checkTimeoutMillis = 36000000L;

            // Re-check is required if:
            //   1. last check time is not recorded yet (always check)
            //   2. last check time is over timeout
            //   3. last launched app version is lower than current version
            if (latest == -1 || (latest + checkTimeoutMillis < now)) {
                SpLog.info(logTag, "EULA & PP recheck required by timeout");
                SpLog.info(logTag, "Last: " + latest);
                SpLog.info(logTag, "Now : " + System.currentTimeMillis());
                // The recheck is asynchronous, so this method still returns false. A required
                // re-acceptance is reported later by the local broadcast, not by this return
                // value.
                checkAcceptedVersion(currentVersion);
            } else {
                int appVersion = AppSettingsPreference.getLastLaunchedAppVersion();
                if (appVersion < AppSettingsPreference.CURRENT_APP_VERSION) {
                    SpLog.info(logTag, "Last launched app version " + appVersion
                            + ". EULA & PP recheck required.");
                    checkAcceptedVersion(currentVersion);
                }
            }
            return false;
        }
    }

    /**
     * Check if EULA & PP re-acceptance is required.
     *
     * A local broadcast is sent if re-acceptance is required.
     *
     * @param acceptedVersion Current accepted version.
     */
    private static void checkAcceptedVersion(final int acceptedVersion) {
        EulaLoader.load(new EulaLoader.Callback() {
            @Override
            public void onVersionLoaded(int version) {
                // Only a strictly newer server version resets the agreement. An equal or lower
                // version keeps it.
                if (acceptedVersion < version) {
                    SpLog.info(logTag, "EULA version update detected!!!: " +
                            acceptedVersion + " -> " + version);
                    // The agreement is reset first, then the broadcast is sent. Swapping them
                    // would let a receiver react while the old agreement is still stored.
                    AppSettingsPreference.resetEulaAgreement();
                    LocalBroadcastManager.getInstance(SongPal.getInstance())
                            .sendBroadcast(new Intent("com.draratro.songpal.eula_update_detected"));
                } else {
                    SpLog.info(logTag, "Agreed EULA is still alive. No need re-acceptance: " + version);
                }
            }

            // Load failures are only logged. The stored agreement is kept and nothing is
            // broadcast, so a network error never forces re-acceptance.
            @Override
            public void onLoadFailed(HttpException exception) {
                SpLog.warn(logTag, "Failed to load EULA.");
            }

            @Override
            public void onConfigInvalid() {
                SpLog.error(logTag, "onInvalidConfigLoaded. Ignore this.");
            }
        });
    }

    /**
     * The response must be a JSON object with an "urgent_reacceptance_date" object holding an int
     * "eula_pp". For example, {"urgent_reacceptance_date":{"eula_pp":3}} returns 3. A missing key
     * or a non-JSON body throws JSONException, which surfaces as onConfigInvalid. The same timeout
     * is passed for both timeout arguments.
     */
    private static int fetchUrgentVersion(final long timeoutMillis) throws HttpException, JSONException {
        final Context context = SongPal.getInstance();
        final String clientSettingsApiUrl = context.getString(R.string.songpal_api_client_settings_url);
        final HttpClient client = new HttpClient();
        final String response = client.get(clientSettingsApiUrl, (int) timeoutMillis, (int) timeoutMillis);
        final JSONObject responseJson = new JSONObject(response);
        final JSONObject urgentReacceptanceDate = responseJson.getJSONObject("urgent_reacceptance_date");

        return urgentReacceptanceDate.getInt("eula_pp");
    }
}
