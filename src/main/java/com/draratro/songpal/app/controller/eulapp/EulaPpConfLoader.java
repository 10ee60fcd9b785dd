/*
 * Loads the remote EULA and privacy-policy configuration, stores the versions, region codes and
 * agreement-id part it finds in EulaPpInfo, and then checks whether the user must accept again.
 * shouldShowEula is the entry point: it either reports that the first EULA screen is still needed
 * or starts requestConfigLoad, which runs fetchConfig in a ThreadProvider task through
 * loadConfigAsync. Whatever the fetch outcome, the callback calls checkReAcceptance, so
 * notifyIfUpdated judges the stored state and sends a local broadcast when an agreement is
 * pending. buildAgreementId joins the saved agreement-id part with a country's region into the
 * product-improvement agreement id.
 */
package com.draratro.songpal.app.controller.eulapp;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.OptingManagerWrapper;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.CountryUtil;
import com.draratro.songpal.app.util.RegionUtil;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EulaPpConfLoader {
    /**
     * Used by fetchConfig as both the connect and the read timeout of each of its three requests,
     * so one load can take several times this long.
     */
    private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30);


    private static final String LOG_TAG = EulaPpConfLoader.class.getSimpleName();

    /**
     * Lets the anonymous Callback in requestConfigLoad log under this class's tag.
     */
    static String getTag() {
        return LOG_TAG;
    }

    static void checkReAcceptance() {
        notifyIfUpdated();
    }

    private static String regionNameOf(@NonNull String region) {
        return AgreementIdRegion.parse(region).name();
    }

    /**
     * Returns true only while the EULA is unaccepted and the welcome flow has not been passed, and
     * then skips the network. Otherwise it starts a background refresh and returns false at once
     * without waiting, so any re-acceptance is reported later by broadcast. An unaccepted EULA
     * after the welcome flow also takes the refresh path.
     */
    public static boolean shouldShowEula() {
        if(!EulaPpInfo.getEula().isAccepted() && !AppSettingsPreference.hasPassedWelcome()) {
            SpLog.error(LOG_TAG, "EULA is not agreed yet");
            return true;
        }
        requestConfigLoad();
        return false;
    }

    /**
     * Downloads the remote conf, then the EULA and PP region lists, and resolves the saved ISO3
     * country in each list. Any exception from a request or a required JSON key propagates before
     * the first save, so EulaPpInfo keeps its old values when a fetch or parse fails.
     */
    private static void fetchConfig(long timeout_ms) throws HttpException, JSONException {
        final String eplRemoteConfUrl = SongPal.getContext().getString(R.string.epl_remote_conf_url);
        final String eplRegionsUrl = SongPal.getContext().getString(R.string.epl_regions_url);
        final String ppRegionsUrl = SongPal.getContext().getString(R.string.pp_regions_url);

        HttpClient httpClient = new HttpClient();
        int connectTimeout = (int) timeout_ms;
        int readTimeout = (int) timeout_ms;

        String config = httpClient.httpGetWithTimeouts(eplRemoteConfUrl, connectTimeout, readTimeout);
        JSONObject epl = new JSONObject(config);
        // Each getX call throws JSONException on a missing or wrongly typed key, which
        // loadConfigAsync reports as onInvalidConfig.
        int urgentReacceptanceDate = epl.getJSONObject("urgent_reacceptance_date").getInt("eula");
        JSONObject ppLatest = epl.getJSONObject("privacy_policy_latest_contents");
        String ppPath = ppLatest.getString("path");
        int ppWithoutUsageVersion = ppLatest.getInt("pp_without_usage_version");
        int usagePpVersion = ppLatest.getInt("usage_product_improvement_version");
        int ppForceDisplayVersion = epl.getInt("privacy_policy_full_content_force_display_version");
        String agreementId;
        // The agreement id is optional: a missing key leaves it null, and the stored part is then
        // left unchanged.
        try {
            agreementId = ppLatest.getString("product_improvement_agreement_id");
        } catch (JSONException ex) {
            agreementId = null;
        }

        String eplRegionsrJson = httpClient.httpGetWithTimeouts(eplRegionsUrl, connectTimeout, readTimeout);
        String ppRegionsJson = httpClient.httpGetWithTimeouts(ppRegionsUrl, connectTimeout, readTimeout);
        Map<String, List<String>> eplRegionMaps = RegionUtil.parseRegionCountries(eplRegionsrJson);
        Map<String, List<String>> ppRegionMaps = RegionUtil.parseRegionCountries(ppRegionsJson);
        String iso3countryCode = CountryUtil.getSavedCountry(SongPal.getContext());
        String eplRegionName = RegionUtil.findRegionForCountry(iso3countryCode, eplRegionMaps);
        String ppRegionName = RegionUtil.findRegionForCountry(iso3countryCode, ppRegionMaps);
        SpLog.debug(LOG_TAG, "restore eulaRegion : " + eplRegionName);
        SpLog.debug(LOG_TAG, "restore ppRegion : " + ppRegionName);
        SpLog.debug(LOG_TAG, "ppPath : " + ppPath);
        SpLog.debug(LOG_TAG, "productImprovementAgreementId : " + agreementId);

        // The EULA gets only a required version; the PP gets a required version and a latest
        // version taken from the force-display field.
        EulaPpInfo.getEula().saveRequiredVersion(urgentReacceptanceDate);
        EulaPpInfo.getEula().setRegionCode(eplRegionName);
        EulaPpInfo.getEula().setContentMap(eplRegionMaps);
        EulaPpInfo.getPp().saveContentDirectory(ppPath);
        EulaPpInfo.getPp().saveRequiredVersion(ppWithoutUsageVersion);
        EulaPpInfo.getPp().saveLatestVersion(ppForceDisplayVersion);
        EulaPpInfo.getPp().setRegionCode(ppRegionName);
        EulaPpInfo.getPp().setContentMap(ppRegionMaps);
        EulaPpInfo.getPpUsage().saveRequiredVersion(usagePpVersion);
        if (agreementId != null) {
            EulaPpInfo.getPpUsage().saveAgreementIdPart(agreementId);
        }
    }

    /**
     * Runs fetchConfig in a ThreadProvider task and reports through the callback in that task:
     * onInfoLoaded after a full save, onError for HttpException, onInvalidConfig for
     * JSONException. Other runtime exceptions are not caught here, so no callback method runs for
     * them.
     */
    public static void loadConfigAsync(final Callback callback, final long timeout,
                                 final TimeUnit unit) {
        ThreadProvider.execute(() -> {
            try {
                fetchConfig(unit.toMillis(timeout));
                callback.onInfoLoaded();
            } catch (HttpException e) {
                SpLog.logException(LOG_TAG, e);
                callback.onError(e);
            } catch (JSONException e) {
                SpLog.logException(LOG_TAG, e);
                callback.onInvalidConfig();
            }
        });
    }

    /**
     * Every outcome ends in checkReAcceptance, so a failed fetch still checks the versions stored
     * earlier. TIMEOUT_MS with MILLISECONDS gives 30000 ms per request.
     */
    private static void requestConfigLoad() {
        loadConfigAsync(new Callback() {
            @Override
            public void onError(@NonNull HttpException e) {
                SpLog.warn(EulaPpConfLoader.getTag(), "Failed to load EULA.");
                checkReAcceptance();
            }

            @Override
            public void onInvalidConfig() {
                SpLog.error(EulaPpConfLoader.getTag(), "onInvalidConfigLoaded. Ignore this.");
                checkReAcceptance();
            }

            @Override
            public void onInfoLoaded() {
                SpLog.debug(EulaPpConfLoader.getTag(), "onInfoLoaded");
                checkReAcceptance();

                // Sync the usage agreement only when no EULA/PP re-acceptance is pending
                if (AppSettingsPreference.hasPassedWelcome() && !EulaPpInfo.hasPendingAgreement()) {
                    OptingManagerWrapper.updateAgreementIfNeeded(
                            getAgreementId(),
                            EulaPpInfo.getPpUsage().isUsageAccepted());
                }
            }
        }, TIMEOUT_MS, TimeUnit.MILLISECONDS);
    }

    @Nullable
    public static String getAgreementId() {
        // Uses the saved country; returns an empty string, not null, when no agreement-id part is
        // stored.
        return buildAgreementId(null);
    }

    @Nullable
    public static String buildAgreementId(@Nullable String country) {
        SpLog.error(LOG_TAG, "productImprovementAgreementId country: " + country);
        if (country == null) {
            // country code is required to construct agreementId, and we use the saved country for it
            country = CountryUtil.getSavedCountry(SongPal.getContext());
            SpLog.error(LOG_TAG, "SelectedIsoCountryCode: " + country);
        }
        String productImprovementAgreementIdPart = EulaPpInfo.getPpUsage().getAgreementIdPart();
        if (productImprovementAgreementIdPart.isEmpty()) {
            SpLog.error(LOG_TAG, "productImprovementAgreementIdPart is null");
            return "";
        }
        String productImprovementAgreementId = String.format("MusicCenter_%s_%s",
                        regionNameOf(CountryUtil.getPrivacyPolicyRegion(country)),
                        productImprovementAgreementIdPart);
        SpLog.error(LOG_TAG, "productImprovementAgreementId: " + productImprovementAgreementId);
        return productImprovementAgreementId;
    }

    /**
     * Sends the local broadcast when EulaPpInfo reports a pending agreement; in that case, when
     * isPpUsageRequired is false, the action logger is also disabled.
     */
    private static void notifyIfUpdated() {
        if (EulaPpInfo.hasPendingAgreement()) {
            SpLog.error(LOG_TAG, "EULA/PP version update detected!!!");
            Intent intent = new Intent("com.draratro.songpal.eula_pp_update_detected");
            LocalBroadcastManager.getInstance(SongPal.getContext()).sendBroadcast(intent);

            if (!EulaPpInfo.isPpUsageRequired()) {
                LoggerWrapper.setLoggerEnabled(false);
            }
        } else {
            SpLog.error(LOG_TAG, "Agreed EULA/PP is still alive. No need re-acceptance");
        }
    }

    /**
     * Results of loadConfigAsync, delivered in the ThreadProvider task that ran the fetch.
     */
    public interface Callback {
        void onInfoLoaded();
        void onInvalidConfig();
        void onError(@NonNull HttpException e);
    }

    /**
     * The enum name is the text inserted into the agreement id.
     */
    private enum AgreementIdRegion {
        NA,
        EU,
        JP,
        CN,
        OTHERS;

        @NonNull
        static AgreementIdRegion parse(@NonNull String region) {
            return parseRegion(region);
        }

        @NonNull
        private static AgreementIdRegion parseRegion(@NonNull String region) {
            if (region.equals("na")) return AgreementIdRegion.NA;
            if (region.equals("eu")) return AgreementIdRegion.EU;
            if (region.equals("jp")) return AgreementIdRegion.JP;
            if (region.equals("cn")) return AgreementIdRegion.CN;
            return AgreementIdRegion.OTHERS;
        }
    }
}
