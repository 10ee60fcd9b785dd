/*
 * Wraps the SDP opting manager so the app can register opt-in or opt-out agreements with the
 * remote service and keep local state in step with the result. initOptingManager, normally started
 * through initOptingManagerInBackground, must succeed before any update can reach the service.
 * Until then optingManager is null and updates report failure at once. Every update entry point
 * ends in updateAgreementInfo, which calls registerOptIn or registerOptOut, maps the result to the
 * caller's callback and retries FAILURE results up to the given count. updateAgreementIfNeeded
 * sends nothing while an EULA update is pending, after a success has set the preference's no-sync
 * flag, or without a network.
 */
package com.draratro.songpal.app.actionlog;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.optingmanager.SDPMatchingInfo;
import com.draratro.csx.bda.optingmanager.SDPOptingManager;
import com.draratro.csx.bda.optingmanager.SDPOptingManagerClient;
import com.draratro.csx.bda.optingmanager.SDPOptingManagerConfig;
import com.draratro.csx.bda.optingmanager.SDPRegisterAgreementCallback;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.app.storage.OptingManagerPreference;
import com.draratro.songpal.app.util.AdIdUtil;
import com.draratro.songpal.app.util.NetworkUtil;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.Executors;

public class OptingManagerWrapper {
    private static final String logTag = OptingManagerWrapper.class.getSimpleName();

    /**
     * volatile, so a value written by initOptingManager on its background thread is visible to
     * callers on other threads. It stays null until initialization fully succeeds.
     */
    private static volatile SDPOptingManager optingManager;
    /**
     * Set only at the end of a complete initialization and read under the class lock in
     * initOptingManager. Every early return leaves it false, so a later call tries again.
     */
    private static boolean initialized = false;
    /**
     * True while the request from updateEulaAgreement is in flight, and updateAgreementIfNeeded
     * skips its sync while it is set.
     */
    private static volatile boolean agreementUpdatePending = false;

    public interface UpdateAgreementCallback {
        void onSuccess();

        void onFailure();
    }

    static void setAgreementUpdatePending(boolean pending) {
        agreementUpdatePending = pending;
    }

    /**
     * Package-level entry to the same request path, with the caller choosing how many retries
     * remain.
     */
    static void retryUpdateAgreement(String agreementId, boolean currentValueIsAgreed, int retryCount, long agreementTime, UpdateAgreementCallback callback) {
        updateAgreementInfo(agreementId, currentValueIsAgreed, retryCount, agreementTime, callback);
    }

    private static synchronized void initOptingManager() {
        if (initialized) {
            return;
        }
        try {
            // A state or I/O exception from client initialization ends the attempt before any
            // config is built and leaves initialized false.
            SDPOptingManagerClient.getInstance().initialize(SongPal.getContext(), "");
        } catch (IllegalStateException e) {
            SpLog.debug(logTag, "Failed to init OptingMgr on state exception: " + e.getLocalizedMessage());
            return;
        } catch (IOException e) {
            SpLog.debug(logTag, "Failed to init OptingMgr: " + e.getLocalizedMessage());
            return;
        }

        final SDPOptingManagerConfig.RemoteConfigDownloadSettings remoteConfigDownloadSettings = new SDPOptingManagerConfig.RemoteConfigDownloadSettings();
        remoteConfigDownloadSettings.setConfigBaseUrl(SongPal.getContext().getString(R.string.opting_manager_config_base_url));
        remoteConfigDownloadSettings.setConfigCertificateUrl(SongPal.getContext().getString(R.string.opting_manager_config_certificate_url));
        remoteConfigDownloadSettings.setRetryCount(30);
        remoteConfigDownloadSettings.setRetryDelay(0);
        remoteConfigDownloadSettings.setTimeout(600);

        final CSXApiKeyAuthenticator csxApiKeyAuthenticator = new CSXApiKeyAuthenticator(CsxConfig.getKey());
        // The logger session id serves as the client id. Without one, no manager is created and
        // initialized stays false.
        final String clientId = LoggerWrapper.getSessionId();

        if (clientId == null) {
            SpLog.debug(logTag, "ClientId is null");
            return;
        }

        final SDPMatchingInfo sdpMatchingInfo = new SDPMatchingInfo();
        sdpMatchingInfo.putString("ClientId", clientId);

        AdvertisingIdClient.Info advertisingInfo = AdIdUtil.fetchAdvertisingInfo();
        // The advertising id is added to the matching info only when ad tracking is not limited
        // and an id is present.
        if (advertisingInfo != null && !advertisingInfo.isLimitAdTrackingEnabled() && advertisingInfo.getId() != null) {
            sdpMatchingInfo.putString("Adid", advertisingInfo.getId());
        }

        final SDPOptingManagerConfig sdpOptingManagerConfig = new SDPOptingManagerConfig(clientId, sdpMatchingInfo, "YOUR_OPTING_SERVICE_ID", csxApiKeyAuthenticator, remoteConfigDownloadSettings);
        optingManager = SDPOptingManagerClient.getInstance().createManager(sdpOptingManagerConfig);
        initialized = true;
    }

    public static void initOptingManagerInBackground() {
        // Each call starts initialization on a new single-thread executor. Repeated calls wait on
        // the class lock and return early once initialized is set.
        Executors.newSingleThreadExecutor().execute(() -> initOptingManager());
    }

    public static void updateAgreement(String agreementId, boolean currentValueIsAgreed, final UpdateAgreementCallback callback) {
        // An empty id fails at once without contacting the service.
        if (agreementId.isEmpty()) {
            callback.onFailure();
            return;
        }
        // The time is fixed here so that every retry registers the same agreement time.
        long agreementTime = System.currentTimeMillis();
        // Three retries allow up to four requests. FAILURE results call again with 2, 1 and 0, and
        // a FAILURE at 0 reports onFailure.
        updateAgreementInfo(agreementId, currentValueIsAgreed, 3, agreementTime, callback);
    }

    public static void updateAgreementWithAdId(String agreementId, String adId, boolean currentValueIsAgreed, final UpdateAgreementCallback callback) {
        if (agreementId.isEmpty() || adId.isEmpty()) {
            callback.onFailure();
            return;
        }

        final long agreementTime = System.currentTimeMillis();

        // The second step runs only after the first succeeds. It registers the ad id string itself
        // as an agreement id, with the caller's value, the same time and three retries of its own.
        // A failure in either step reaches the caller's onFailure, and only the second success
        // reaches onSuccess.
        UpdateAgreementCallback innerCallback = new UpdateAgreementCallback() {
            @Override
            public void onSuccess() {
                retryUpdateAgreement(adId, currentValueIsAgreed, 3, agreementTime, callback);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        };
        // The first step always registers an opt-out for agreementId, whatever
        // currentValueIsAgreed is.
        updateAgreementInfo(agreementId, false, 3, agreementTime, innerCallback);
    }

    public static void updateEulaAgreement(String agreementId, boolean latestAgreedValue) {
        // With an empty id, usage acceptance and the logger are turned off locally and nothing is
        // sent.
        if (agreementId.isEmpty()) {
            EulaPpInfo.getPpUsage().updateAccepted(false);
            LoggerWrapper.setLoggerEnabled(false);
            return;
        } else {
            // Set before the request so that updateAgreementIfNeeded holds off. Both callbacks
            // clear it, and a failure also turns off acceptance and logging.
            agreementUpdatePending = true;
        }

        long currentTime = System.currentTimeMillis();
        updateAgreementAtTime(agreementId, latestAgreedValue, currentTime, new UpdateAgreementCallback() {
            @Override
            public void onSuccess() {
                setAgreementUpdatePending(false);
            }

            @Override
            public void onFailure() {
                setAgreementUpdatePending(false);
                EulaPpInfo.getPpUsage().updateAccepted(false);
                LoggerWrapper.setLoggerEnabled(false);
            }
        });
    }

    public static void updateAgreementIfNeeded(String agreementId, boolean latestAgreedValue) {
        if (agreementUpdatePending || OptingManagerPreference.isNoNeedForSync() || !NetworkUtil.isNetworkAvailable()) {
            return;
        }

        long latestAgreeTime = OptingManagerPreference.getInitializedAgreementTime();
        // Zero means no time was stored yet. The first call stores the current time, so later
        // syncs reuse that same agreement time.
        if (latestAgreeTime == 0) {
            latestAgreeTime = System.currentTimeMillis();
            OptingManagerPreference.setInitializedAgreementTime(latestAgreeTime);
        }

        // The callbacks do nothing, but a success still sets the no-sync flag inside
        // updateAgreementInfo, which stops later calls.
        updateAgreementAtTime(agreementId, latestAgreedValue, latestAgreeTime, new UpdateAgreementCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private static void updateAgreementInfo(final String agreementId, final boolean currentValueIsAgreed, final int retryCount, final long agreementTime, final UpdateAgreementCallback callback) {
        SpLog.debug(logTag, "updateAgreementInfo agreementId: " + agreementId + " isAgreed: " + currentValueIsAgreed + " agreementTime: " + agreementTime + " retryCount: " + retryCount);

        // Built first and capturing the arguments, so a FAILURE can repeat the same request with
        // one retry fewer.
        SDPRegisterAgreementCallback optingCallback = sdpAgreementCallbackResult -> {
            SpLog.debug(logTag, "updateAgreementInfo onComplete sdpAgreementCallbackResult: " + (sdpAgreementCallbackResult == null ? "null" : sdpAgreementCallbackResult.toString()));
            switch (sdpAgreementCallbackResult) {
                case SUCCESS:
                    // The no-sync flag is stored before the caller's callback runs.
                    OptingManagerPreference.setNoNeedForSync(true);
                    callback.onSuccess();
                    break;
                // These results fail at once, and only FAILURE is retried.
                case RESTRICTED:
                case CANCELED:
                case NOT_FOUND:
                case UNAUTHORIZED:
                case NETWORK_TIMEOUT:
                    callback.onFailure();
                    break;
                case FAILURE:
                    if (retryCount > 0) {
                        // Each retry gets its own HandlerThread, which the posted task quits
                        // before calling again, so the retried request is issued from that thread.
                        HandlerThread handlerThread = new HandlerThread("OptingManagerWrapper");
                        handlerThread.start();
                        Handler handler = new Handler(handlerThread.getLooper());
                        handler.postDelayed(() -> {
                            handlerThread.quit();
                            updateAgreementInfo(agreementId, currentValueIsAgreed, retryCount - 1, agreementTime, callback);
                        }, 0);
                    } else {
                        callback.onFailure();
                    }
                    break;
                default:
                    break;
            }

        };
        // A null manager means initialization has not succeeded, so the call fails at once.
        if (optingManager == null) {
            callback.onFailure();
            return;
        }

        // The agreed value picks opt-in or opt-out. An IllegalArgumentException from either
        // register call is reported as a failure instead of propagating.
        if (currentValueIsAgreed) {
            try {
                optingManager.registerOptIn(agreementId, agreementTime, null, optingCallback);
            } catch (IllegalArgumentException e) {
                callback.onFailure();
            }
        } else {
            try {
                optingManager.registerOptOut(agreementId, agreementTime, null, optingCallback);
            } catch (IllegalArgumentException e) {
                callback.onFailure();
            }
        }
    }


    /**
     * Shared by the EULA and sync paths, always with three retries.
     */
    private static void updateAgreementAtTime(final String agreementId, final boolean currentValueIsAgreed, long agreementTime, final UpdateAgreementCallback callback) {
        updateAgreementInfo(agreementId, currentValueIsAgreed, 3, agreementTime, callback);
    }
}
