/*
 * Runs the phone-side steps for linking an audio device to Alexa, over the device's Scalar system
 * client. A sign-in starts with startAuthorizationForMaster or startAuthorizationForFollower. Each
 * writes a setting, then getAlexaDeviceInfo fetches and decrypts the product and serial data, adds
 * a DeviceModel observer and opens the authorization request. The authorization result comes back
 * through authorizeListener, which sends the encrypted authorization code to the device. The
 * device's later registration notice, seen by DeviceModelObserver, either loads the voice command
 * guide or reports that the device is unregistered. registerAuthorizeListener must run before any
 * sign-in, because startLogin uses the stored RequestContext and results come only through the
 * listener it registers.
 */
package com.draratro.songpal.app.controller.alexa;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.GeneralSettings;
import com.draratro.mexi.webapi.GeneralSettingsCandidate;
import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetAlexaDeviceInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetAlexaRegistrationStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaDeviceEncKey;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaDeviceInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaRegistrationInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaRegistrationStatus;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.VoiceCommandGuide;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.VoiceCommandGuideReq;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.TimeZoneUtil;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.FeatureName;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-device Alexa state: the DeviceModel it reads and notifies, the values decrypted for
 * the current sign-in, the cache of candidate lists read from the device, and the timer that
 * refreshes the sleep timer during initial setup.
 */
public class AlexaController {
    private static final String logTag = "AlexaController";

    /**
     * Source of the Scalar connection for every request; each request method reads
     * getDevice().getScalar() again, so a dropped connection shows up as null at call time.
     */
    private DeviceModel deviceModel;
    /**
     * Must report isReady() before device info is requested or registration info is sent; it
     * encrypts and decrypts each sensitive field exchanged with the device.
     */
    private final AlexaEncryptionClientManager encryptionManager;
    /**
     * Only stored and returned by isInitialSetupMode/setInitialSetupMode; the timer logic below
     * does not read it.
     */
    private boolean initialSetupMode = false;

    /**
     * Non-null exactly while the periodic sleep-timer refresh is scheduled; startInitialSetup and
     * finishInitialSetup use this to avoid a second timer.
     */
    private Timer timer;

    /**
     * Filled by getAlexaDeviceInfo from the decrypted device reply and read by startLogin for the
     * productID scope field.
     */
    private String productId;
    /**
     * Decrypted from the device's dsn field and sent as deviceSerialNumber in the authorization
     * scope data.
     */
    private String serialNumber;
    /**
     * Holds the decrypted codeChallenge from the device and is passed to the authorization request
     * as the proof key value with method S256.
     */
    private String codeVerifier;
    /**
     * Set only by the follower path after the name setting succeeds; startLogin sends it only when
     * the device lacks the master feature.
     */
    private String friendlyName;

    /**
     * Observer for the sign-in in progress; replaced on each attempt and removed once a registered
     * or unregistered status arrives.
     */
    private DeviceModelObserver deviceModelObserver;

    /**
     * Receiver for the sign-in in progress, assigned by the start methods before device info is
     * requested; the authorize listener and observerCallback report through it.
     */
    private StartAuthorizationCallback authCallback;

    /**
     * Set by registerAuthorizeListener; startLogin, resumeRequestContext and
     * unregisterAuthorizeListener all depend on it being set first.
     */
    private RequestContext requestContext;

    /**
     *  candidate data cache
     *  target name, CandidateData
     */
    private final Map<String, CandidateData> candidatesByTarget = new HashMap<>();

    /**
     * Package-private, so instances come from code in this package; the model and encryption
     * manager are fixed per controller.
     */
    AlexaController(final DeviceModel model, final AlexaEncryptionClientManager manager) {
        this.deviceModel = model;
        this.encryptionManager = manager;
    }

    /**
     * SerialNumber
     */
    private static final String DEVICE_SERIAL_NUMBER_KEY = "deviceSerialNumber";
    /**
     * Friendly name
     */
    private static final String DEVICE_FRIENDLY_NAME_KEY = "deviceFriendlyName";

    /**
     * Friendly name settings
     */
    private static final String ALEXA_NAME = "alexaName";

    /**
     * Language settings
     */
    private static final String ALEXA_LANGUAGE = "alexaLanguage";

    /**
     * Supported countries settings
     */
    private static final String ALEXA_SUPPORTED_COUNTRIES = "alexaSupportedCountries";

    /**
     * Interval for refreshing the sleep timer (in millis) * 5min.
     */
    private static final long REFRESH_SLEEP_TIMER_INTERVAL = 5 * 60 * 1000;


    /**
     * Callback to receive candidate list and notification about results.
     */
    public interface GetCandidatesByTargetCallback {
        /**
         * Receives the candidate values, not their titles; titles stay in the cached CandidateData
         * for the target.
         */
        public void onSuccess(List<String> values);

        public void onFailure();
    }

    /**
     * callback to receive notifications about results.
     */
    public interface SetSelectedLanguageCallback {
        public void onSuccess();

        public void onFailure();

    }

    /**
     * Callback to receive voiceCommandGuide list and notification about results.
     */
    public interface GetVoiceCommandGuideCallback {
        public void onSuccess(List<String> voice_command_guide);

        public void onFailure();
    }

    /**
     * Callback to receive authorization progress and notification about results.
     */
    public interface StartAuthorizationCallback {
        /**
         * Called when the authorization flow is cancelled before completion.
         */
        public void onCancel();

        /**
         * Signals that authorization succeeded and the code is about to be sent to the device; the
         * sign-in is not finished until a registration notice arrives.
         */
        public void onAuthorizing();

        /**
         * Final success step: the device reported REGISTERED and the voice command guide loaded.
         */
        public void onVoiceCommandGuideReceived(List<String> voice_commands);

        /**
         * Receives INITIALIZED or UNREGISTERED, the two statuses DeviceModelObserver maps to this
         * call.
         */
        public void onUnregistered(AlexaStatus.RegistrationStatus deregisterReason);

        // error about setting via Rest api
        public void onError(int error);

        // error about LWA authorizing
        public void onAuthorizeError(int error);
    }

    /**
     * Callback to receive notifications about results.
     */
    public interface SignOutCallback {
        public void onSuccess();

        public void onError(int error);
    }

    /**
     * Callback to receive notifications about results.
     */
    public interface ShouldDisplayNotificationCallback {
        public void onResult(boolean isShouldDisplay);

        public void onFailure();
    }

    /**
     * Listener for authorizing requests and/or get user profile data requests.
     */
    private final AuthorizeListener authorizeListener = new AuthorizeListener() {
        /* Authorization was completed successfully. */
        @Override
        public void onSuccess(final AuthorizeResult authorizeResult) {
            // Runs when the authorization library delivers a result for the request opened in
            // startLogin; authCallback is the one set by the start method that began this sign-in.
            SpLog.debug(logTag, "AuthorizeListener : onSuccess");
            authCallback.onAuthorizing();

            // Passes the result on so its authorization code, client id and redirect URI can be
            // encrypted and sent to the device.
            AlexaController.this.setAlexaDeviceRegistrationInfo(authCallback, authorizeResult);
        }

        /* There was an error during the attempt to authorize the application. */
        @Override
        public void onError(final AuthError ae) {
            SpLog.debug(logTag, String.format("AuthorizeListener : onError [%s]", ae.toString()));
            // The error details are only logged; the callback always receives 0 from here.
            authCallback.onAuthorizeError(0);
        }

        /* Authorization was cancelled before it could be completed. */
        @Override
        public void onCancel(final AuthCancellation authCancellation) {
            SpLog.debug(logTag, "AuthorizeListener : onCancel");
            // The cancellation object is not passed on; the caller only learns that the flow was
            // cancelled.
            authCallback.onCancel();
        }
    };


    /**
     * Observe DeviceModel state change
     *
     */
    private interface NotifyStatusFromObserverCallback {
        void onRegistered();

        void onUnRegistered(AlexaStatus.RegistrationStatus deregisterReason);

    }

    /**
     * Kept in a field so it stays strongly reachable for as long as the controller lives, which
     * keeps the DeviceModelObserver's weak reference to it valid.
     */
    private NotifyStatusFromObserverCallback observerCallback = new NotifyStatusFromObserverCallback() {

        @Override
        public void onRegistered() {
            SpLog.debug(logTag, "onRegistered");
            // Stops observing once a registered status arrives, so later notifications from the
            // model cannot repeat the guide request for the same sign-in.
            deviceModel.deleteObserver(deviceModelObserver);
            // Loads the guide for the Alexa service and hands it to the sign-in callback; a
            // failure becomes onError(0) even though registration itself succeeded.
            getVoiceCommandGuide(new GetVoiceCommandGuideCallback() {
                @Override
                public void onSuccess(List<String> voice_command_guide) {
                    authCallback.onVoiceCommandGuideReceived(voice_command_guide);
                }

                @Override
                public void onFailure() {
                    authCallback.onError(0);
                }
            }, AlexaVoiceCommandService.ALEXA);
        }

        @Override
        public void onUnRegistered(AlexaStatus.RegistrationStatus deregisterReason) {
            SpLog.debug(logTag, "onUnRegistered");
            // Removes the observer before reporting, ending this sign-in's interest in model
            // notifications.
            deviceModel.deleteObserver(deviceModelObserver);
            authCallback.onUnregistered(deregisterReason);
        }
    };


    /**
     * Observer of DeviceModel.
     */
    private static class DeviceModelObserver implements Observer {
        /**
         * Weak reference to the callback; the controller's observerCallback field is what keeps
         * the target alive.
         */
        private WeakReference<NotifyStatusFromObserverCallback> callbackRef;

        DeviceModelObserver(final NotifyStatusFromObserverCallback callback) {
            callbackRef = new WeakReference<NotifyStatusFromObserverCallback>(callback);
        }

        @Override
        public void update(final Observable observable, final Object o) {
            // DeviceModel notifies observers with various payloads; only
            // AlexaStatus.RegistrationStatus values are acted on and all others are ignored.
            if (o instanceof AlexaStatus.RegistrationStatus) {
                AlexaStatus.RegistrationStatus status = (AlexaStatus.RegistrationStatus) o;
                SpLog.debug(logTag, String.format("DeviceModelObserver.update " +
                        "AlexaInfoNotification is received : status[%s]", status));

                if (callbackRef.get() == null) {
                    SpLog.warn(logTag, "DeviceModelObserver.update callback; null");
                    return;
                }

                // INITIALIZED and UNREGISTERED both count as failure, REGISTERED as success; any
                // other status leaves the observer in place to wait for a later notice.
                switch (status) {
                    case INITIALIZED:
                    case UNREGISTERED:
                        callbackRef.get().onUnRegistered(status);
                        break;

                    case REGISTERED:
                        callbackRef.get().onRegistered();
                        break;
                }
            }
        }
    }

    /**
     * Reads one named setting from the device and caches its candidates under that target name,
     * replacing any earlier entry. For example, target alexaLanguage with candidates (title
     * English, value en) and (title Japanese, value ja) and currentValue ja stores titles
     * [English, Japanese] and values [en, ja]. The title Japanese is then passed to
     * setAlexaDeviceId, and the callback receives [en, ja].
     */
    private void getDeviceMiscSettings(final GetCandidatesByTargetCallback callback,
                                       final String target) {
        SpLog.debug(logTag, "getDeviceMiscSettings");

        // With no Scalar connection the request cannot be made, so the failure is reported through
        // ThreadProvider.execute and nothing is cached.
        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "getDeviceMiscSettings  no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
            return;
        }

        GeneralSettingsTarget param = new GeneralSettingsTarget();
        param.target = target;

        scalar.getSystemClient().getDeviceMiscSettings(param, new GetGeneralSettingsCallback() {
            @Override
            public void onGeneralSettings(GeneralSettingsInfo[] settings) {
                SpLog.debug(logTag, "getDeviceMiscSettings : success");

                // Only the first GeneralSettingsInfo in the reply is used, since one target is
                // requested.
                GeneralSettingsInfo info = settings[0];

                GeneralSettingsCandidate[] candidates = info.candidate;

                List<String> titles = new ArrayList<String>();
                List<String> values = new ArrayList<String>();

                // A null candidate array yields empty title and value lists, so a CandidateData is
                // still cached with only a current value.
                if (candidates != null) {
                    for (GeneralSettingsCandidate candidate : candidates) {
                        SpLog.debug(logTag, String.format("getDeviceMiscSettings : title[%s] value[%s]", candidate.title, candidate.value));
                        titles.add(candidate.title);
                        values.add(candidate.value);
                    }
                }

                SpLog.debug(logTag, "getDeviceMiscSettings : currentValue=" + info.currentValue);

                CandidateData candidateData = new CandidateData(info.currentValue, titles, values);
                // The cache is keyed by target name; getFriendlyNameData, getLanguageData and
                // getSupportedCountriesData read these entries.
                candidatesByTarget.put(target, candidateData);

                switch (target) {
                    case ALEXA_LANGUAGE:
                        DeviceModel deviceModel = AlexaController.this.deviceModel;
                        // For the language target the model gets the title matching the current
                        // value, or null when the current value is not among the candidates.
                        deviceModel.setAlexaDeviceId(candidateData.getCurrentTitle());
                        break;
                    default:
                        break;
                }

                callback.onSuccess(values);
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("getDeviceMiscSettings : error[%s]", reasonMsg));

                // The supported-countries request treats any error as an empty success, so callers
                // continue with no countries; the other targets fail and leave the cache
                // unchanged.
                if (target.equals(ALEXA_SUPPORTED_COUNTRIES)) {
                    callback.onSuccess(new ArrayList<String>());
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Asks the device for its Alexa product data, sending the encrypted common key with the
     * request, and decrypts productId, dsn and codeChallenge into fields. It then installs a fresh
     * observer and opens the authorization request. Any missing connection, encryption manager not
     * ready or decryption failure ends with onError(0); a device error passes its code through.
     */
    private void getAlexaDeviceInfo(final StartAuthorizationCallback callback) {
        SpLog.debug(logTag, "getAlexaDeviceInfo");

        final Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "getAlexaDeviceInfo  no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(0);
                }
            });
            return;
        }

        // Both the key sent here and the decryption below need the encryption manager to be ready.
        if (!encryptionManager.isReady()) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(0);
                }
            });
            return;
        }

        AlexaDeviceEncKey encKey = new AlexaDeviceEncKey();
        encKey.encKey = encryptionManager.getEncryptedCommonKey();

        scalar.getSystemClient().getAlexaDeviceInfo(encKey, new GetAlexaDeviceInfoCallback() {
            @Override
            public void receiveAlexaDeviceInfo(AlexaDeviceInfo alexaDeviceInfo) {
                try {
                    // If any of the three fields fails to decrypt, no observer is added and login
                    // does not start; fields decrypted before the failure keep their new values.
                    productId = encryptionManager.decryptWithAESKey(alexaDeviceInfo.productId);
                    serialNumber = encryptionManager.decryptWithAESKey(alexaDeviceInfo.dsn);
                    codeVerifier = encryptionManager.decryptWithAESKey(alexaDeviceInfo.codeChallenge);
                    // The observer is added before login starts, so a status notification that
                    // arrives during login is not missed. A new observer is created for each
                    // attempt, after the previous attempt's one is removed.
                    if (deviceModelObserver != null) {
                        deviceModel.deleteObserver(deviceModelObserver);
                    }
                    deviceModelObserver = new DeviceModelObserver(observerCallback);
                    deviceModel.addObserver(deviceModelObserver);
                    startLogin();
                } catch (EncryptException e) {
                    SpLog.warn(logTag, "EncryptException : " + e);
                    callback.onError(0);
                }
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("getAlexaDeviceInfo : error[%s]", reasonMsg));
                // The device's error code is passed through unchanged, unlike the local failures
                // above, which use 0.
                callback.onError(code);
            }
        });
    }

    /**
     * Request for API version 1.0 of getVoiceCommandGuide; it takes the same service name as the
     * 1.1 request and turns the reply's samples into a list.
     */
    private void requestVoiceCommandGuideV10(Scalar scalar, final GetVoiceCommandGuideCallback callback, AlexaVoiceCommandService service) {
        VoiceCommandGuideReq param = new VoiceCommandGuideReq();
        param.service = service.getServiceName();

        scalar.getSystemClient().getVoiceCommandGuide(param, new com.draratro.scalar.webapi.service.system.v1_0.GetVoiceCommandGuideCallback() {
            @Override
            public void receiveVoiceCommandGuide(VoiceCommandGuide voice_command_guide) {
                SpLog.debug(logTag, "getVoiceCommandGuide : success");
                // Arrays.asList returns a fixed-size view over the samples array, so receivers
                // must not add or remove elements.
                List<String> voiceCommandGuideList = Arrays.asList(voice_command_guide.samples);
                callback.onSuccess(voiceCommandGuideList);
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("getVoiceCommandGuide : error[%s]", reasonMsg));
                callback.onFailure();
            }
        });
    }

    /**
     * Version 1.1 form of the same request, using the v1_1 request and reply structures;
     * getVoiceCommandGuide prefers it when the device supports it.
     */
    private void requestVoiceCommandGuideV11(Scalar scalar, final GetVoiceCommandGuideCallback callback, AlexaVoiceCommandService service) {
        com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuideReq param = new com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuideReq();
        param.service = service.getServiceName();

        scalar.getSystemClient().getVoiceCommandGuideV11(param, new com.draratro.scalar.webapi.service.system.v1_1.GetVoiceCommandGuideCallback() {
            @Override
            public void onVoiceCommandGuide(com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuide voice_command_guide) {
                SpLog.debug(logTag, "getVoiceCommandGuide : success");
                List<String> voiceCommandGuideList = Arrays.asList(voice_command_guide.samples);
                callback.onSuccess(voiceCommandGuideList);
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("getVoiceCommandGuide : error[%s]", reasonMsg));
                callback.onFailure();
            }
        });
    }

    /**
     * Thin wrapper that forwards the callback to the device, adding only the no-connection case.
     */
    private void getAlexaRegistrationStatus(final GetAlexaRegistrationStatusCallback callback) {
        SpLog.debug(logTag, "getAlexaRegistrationStatus");

        Scalar scalar = deviceModel.getDevice().getScalar();

        if (scalar == null) {
            SpLog.warn(logTag, "getAlexaRegistrationStatus no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    // Code 1000 marks the local no-connection failure, the same code
                    // setDeviceMiscSettings uses.
                    callback.onError(1000, "no scalar instance got");
                }
            });
            return;
        }

        scalar.getSystemClient().getAlexaRegistrationStatus(callback);
    }

    /**
     * Sends a refreshSleepTimer setting with an empty value. It is called from the timer started
     * by startInitialSetup, on the Timer's background thread.
     */
    private void refreshSleepTimer() {
        SpLog.debug(logTag, "refreshSleepTimer");

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            // With no connection the tick is skipped silently; the timer keeps running and tries
            // again at the next interval.
            return;
        }

        GeneralSettingsValue param = new GeneralSettingsValue();
        param.settings = new GeneralSettings[1];

        GeneralSettings setting = new GeneralSettings();

        setting.target = "refreshSleepTimer";
        setting.value = "";

        param.settings[0] = setting;

        // Both outcomes are ignored; a failed refresh is simply retried at the next tick.
        scalar.getSystemClient().setSleepTimerSettings(param, new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String reasonMsg) {
            }
        });

    }

    /**
     * Chooses the setAlexaRegistrationInfo version the device supports and sends it the encrypted
     * authorization result. Completion is not reported here: success only logs, and the sign-in
     * finishes when DeviceModelObserver sees the new status.
     */
    private void setAlexaDeviceRegistrationInfo(final StartAuthorizationCallback callback,
                                                final AuthorizeResult authorizeResult) {
        SpLog.debug(logTag, "setAlexaDeviceRegistrationInfo");

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "setAlexaDeviceRegistrationInfo  no scalar instance got");
            ThreadProvider.execute(() -> callback.onError(0));
            return;
        }

        // Checked here as well as before login, since encryption is needed again for the result
        // fields.
        if (!encryptionManager.isReady()) {
            ThreadProvider.execute(() -> callback.onError(0));
            return;
        }

        ApiInfo apiInfoV10 = new ApiInfo("setAlexaRegistrationInfo", "1.0");
        ApiInfo apiInfoV11 = new ApiInfo("setAlexaRegistrationInfo", "1.1");
        final ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.SYSTEM);

        // Version 1.1 is tried first because it also carries the phone's time zone; devices with
        // neither version get onError(0).
        if (serviceHolder.supportsApi(apiInfoV11)) {
            setAlexaRegistrationInfoV11(scalar, callback, authorizeResult);
        } else if (serviceHolder.supportsApi(apiInfoV10)) {
            setAlexaRegistrationInfoV10(scalar, callback, authorizeResult);
        } else {
            ThreadProvider.execute(() -> callback.onError(0));
        }
    }

    /**
     * Each field of the authorization result is encrypted separately, and the encrypted common key
     * is sent with them. An encryption failure calls onError(0) directly and sends nothing.
     */
    private void setAlexaRegistrationInfoV10(Scalar scalar, final StartAuthorizationCallback callback,
                                             final AuthorizeResult authorizeResult) {
        AlexaRegistrationInfo alexaRegistrationInfo = new AlexaRegistrationInfo();
        try {
            alexaRegistrationInfo.authorizationCode = encryptionManager.encryptWithAESKey(authorizeResult.getAuthorizationCode());
            alexaRegistrationInfo.clientId = encryptionManager.encryptWithAESKey(authorizeResult.getClientId());
            alexaRegistrationInfo.redirectUri = encryptionManager.encryptWithAESKey(authorizeResult.getRedirectURI());
            alexaRegistrationInfo.encKey = encryptionManager.getEncryptedCommonKey();
        } catch (EncryptException e) {
            SpLog.warn(logTag, "EncryptException : " + e);
            callback.onError(0);
            return;
        }

        scalar.getSystemClient().setAlexaRegistrationInfo(alexaRegistrationInfo, new EmptyCallback() {
            @Override
            public void onSuccess() {
                // No callback on success; the device's registration notice through the observer
                // carries the outcome.
                SpLog.debug(logTag, "setAlexaDeviceRegistrationInfo : success");
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("setAlexaDeviceRegistrationInfo : error[%s]", reasonMsg));
                callback.onError(code);
            }
        });
    }

    /**
     * Same as the 1.0 form except for the v1_1 structure and the added timeZone field.
     */
    private void setAlexaRegistrationInfoV11(Scalar scalar, final StartAuthorizationCallback callback,
                                             final AuthorizeResult authorizeResult) {
        com.draratro.scalar.webapi.service.system.v1_1.common.struct.AlexaRegistrationInfo
                alexaRegistrationInfo = new com.draratro.scalar.webapi.service.system.v1_1.common.struct.AlexaRegistrationInfo();
        try {
            alexaRegistrationInfo.authorizationCode = encryptionManager.encryptWithAESKey(authorizeResult.getAuthorizationCode());
            alexaRegistrationInfo.clientId = encryptionManager.encryptWithAESKey(authorizeResult.getClientId());
            alexaRegistrationInfo.redirectUri = encryptionManager.encryptWithAESKey(authorizeResult.getRedirectURI());
            alexaRegistrationInfo.encKey = encryptionManager.getEncryptedCommonKey();
            // The time zone id is sent as plain text, unlike the three encrypted fields above it.
            alexaRegistrationInfo.timeZone = TimeZoneUtil.getDefaultTimeZoneId();
        } catch (EncryptException e) {
            SpLog.warn(logTag, "EncryptException : " + e);
            callback.onError(0);
            return;
        }

        scalar.getSystemClient().setAlexaRegistrationInfoV11(alexaRegistrationInfo, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(logTag, "setAlexaDeviceRegistrationInfo : success");
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("setAlexaDeviceRegistrationInfo : error[%s]", reasonMsg));
                callback.onError(code);
            }
        });
    }

    /**
     * Wraps one setting in the one-element settings array the request takes and forwards the
     * callback to the device.
     */
    private void setDeviceMiscSettings(final SetGeneralSettingsCallback callback,
                                       final GeneralSettings setting) {
        SpLog.debug(logTag, "setDeviceMiscSettings");

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "setDeviceMiscSettings  no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(1000, "no scalar instance got");
                }
            });
            return;
        }

        GeneralSettingsValue param = new GeneralSettingsValue();
        param.settings = new GeneralSettings[1];

        param.settings[0] = setting;

        scalar.getSystemClient().setDeviceMiscSettings(param, callback);
    }

    /**
     * Builds the scope data the authorization library sends for the alexa:all scope and opens an
     * authorization code request with the proof key from getAlexaDeviceInfo. It also requests the
     * alexa:voice_service:pre_auth scope, and the result arrives in authorizeListener. It requires
     * requestContext to be set by registerAuthorizeListener.
     */
    private void startLogin() {
        JSONObject scopeData = new JSONObject();
        JSONObject productInstanceAttributes = new JSONObject();

        try {
            productInstanceAttributes.put(DEVICE_SERIAL_NUMBER_KEY, serialNumber);
            // The friendly name is added only for devices without the master feature; for master
            // devices the scope carries only the serial number.
            if (!isAlexaMasterSupported()) {
                SpLog.debug(logTag, "DEVICE_FRIENDLY_NAME_KEY: " + friendlyName);
                productInstanceAttributes.put(DEVICE_FRIENDLY_NAME_KEY, friendlyName);
            }
            scopeData.put("productInstanceAttributes", productInstanceAttributes);
            scopeData.put("productID", productId);

            // The request is tied to requestContext, which is why the listener registered on that
            // same context receives the result.
            AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                    .addScopes(ScopeFactory.scopeNamed("alexa:voice_service:pre_auth"),
                            ScopeFactory.scopeNamed("alexa:all", scopeData))
                    .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                    .withProofKeyParameters(codeVerifier, "S256")
                    .build());
        } catch (JSONException e) {
            // A JSON failure is only logged here, and the authorization request is not made.
            SpLog.error(logTag, "startLogin : ", e);
        }
    }

    /**
     * Updates only the cached current value, not the device; it does nothing if friendly-name
     * candidates have not been loaded.
     */
    public void updateFriendlyName(String friendlyName) {
        CandidateData data = getFriendlyNameData();
        if (data == null) {
            return;
        }

        data.setCurrentValue(friendlyName);
    }

    /**
     * Decides whether to show the initial-setup notice. It answers false when the device does not
     * support Alexa or the controller has this device flagged. Otherwise it answers true only when
     * the device's fetched status is not REGISTERED and the model does not consider Alexa
     * registered. A missing connection, a null status or a request error gives onFailure.
     */
    public void shouldDisplayAlexaInitialSetupNotification(
            final ShouldDisplayNotificationCallback callback, final FoundationService controller,
            final DeviceId deviceId) {
        SpLog.debug(logTag, "shouldDisplayAlexaInitialSetupNotification");

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure();
                }
            });
            return;
        }

        // Devices without Alexa support never show the notice, and no status request is made for
        // them.
        if (!scalar.isAlexaSupported()) {
            SpLog.debug(logTag, "do not display notification");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(false);
                }
            });
            return;
        }

        getAlexaRegistrationStatus(new GetAlexaRegistrationStatusCallback() {
            @Override
            public void receiveAlexaRegistrationStatus(AlexaRegistrationStatus alexaRegistrationStatus) {
                if (alexaRegistrationStatus == null) {
                    callback.onFailure();
                    return;
                }

                AlexaStatus.RegistrationStatus registrationStatus = AlexaStatus.fromName(alexaRegistrationStatus.status);

                SpLog.debug(logTag, String.format("getAlexaRegistrationStatus onSuccess : status[%s]", registrationStatus));

                // The fetched status is written to the model before the flag check, so it is
                // updated even when the notice is suppressed; the final check then also consults
                // the model's own isAlexaRegistered.
                deviceModel.setAlexaRegistrationStatus(registrationStatus);

                // Show notification when the followings are true
                // (1) Not displayed before for this device
                if (controller != null && deviceId != null && controller.isDeviceFlagged(deviceId)) {
                    SpLog.debug(logTag, "do not display notification");
                    ThreadProvider.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                    return;
                }

                // (2) Alexa status is not registered
                callback.onResult(registrationStatus != AlexaStatus.RegistrationStatus.REGISTERED
                        && !deviceModel.isAlexaRegistered());
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("getAlexaRegistrationStatus onError : i[%s], error[%s]", code, reasonMsg));
                callback.onFailure();
            }
        });
    }

    /**
     * Asks the device to unregister from Alexa; on success the model's stored value from
     * setAlexaDeviceId is cleared before the caller is told.
     */
    public void signOut(final SignOutCallback callback) {
        SpLog.debug(logTag, "signOut");

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "no scalar instance got");
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onError(0);
                }
            });
            return;
        }

        scalar.getSystemClient().unregistAlexaDevice(new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(logTag, "unregistAlexaDevice : success");
                // Clears the title stored by the language paths, so it does not outlive the
                // registration.
                deviceModel.setAlexaDeviceId(null);
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("unregistAlexaDevice : error[%s]", reasonMsg));
                callback.onError(code);
            }
        });
    }

    /**
     * Writes the language at position index of the cached language values to the device, and
     * updates the cache and model only after the device accepts it. It fails at once if languages
     * were not loaded by getSupportedLanguages; index must be a valid position in the cached
     * values list.
     */
    public void setLanguage(final SetSelectedLanguageCallback callback, final int index) {
        SpLog.debug(logTag, "setLanguage");
        final CandidateData languageData = getLanguageData();
        if (languageData == null) {
            callback.onFailure();
            return;
        }

        GeneralSettings setting = new GeneralSettings();
        setting.target = ALEXA_LANGUAGE;
        // Values and titles are parallel lists, so the same index gives the value sent here and
        // the title stored on success.
        setting.value = languageData.getValues().get(index);

        setDeviceMiscSettings(new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(logTag, "setDeviceMiscSettings onSuccess");

                // The cache is changed only after success, so a rejected setting leaves the
                // previous current value in place.
                languageData.setCurrentValue(languageData.getValues().get(index));
                deviceModel.setAlexaDeviceId(languageData.getTitles().get(index));

                callback.onSuccess();
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("setDeviceMiscSettings onError : i[%s], error[%s]", code, reasonMsg));
                callback.onFailure();
            }
        }, setting);
    }

    /**
     * Only reports the flag last set through setInitialSetupMode.
     */
    public boolean isInitialSetupMode() {
        return this.initialSetupMode;
    }

    public void setInitialSetupMode(boolean enable) {
        this.initialSetupMode = enable;
    }

    /**
     * Follower sign-in: first writes the chosen name to the device as alexaName, then continues as
     * a normal sign-in. The name is kept for startLogin only after the device accepts it, and a
     * failed write reports the device's code without starting authorization.
     */
    public void startAuthorizationForFollower(final StartAuthorizationCallback callback,
                                              final String friendlyName) {
        SpLog.debug(logTag, "startAuthorizationForFollower");

        GeneralSettings setting = new GeneralSettings();
        setting.target = ALEXA_NAME;
        setting.value = friendlyName;

        setDeviceMiscSettings(new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(logTag, "setDeviceMiscSettings onSuccess");
                AlexaController.this.friendlyName = friendlyName;
                // The callback becomes the shared sign-in callback only now, so listener results
                // from this attempt go to it.
                authCallback = callback;
                getAlexaDeviceInfo(authCallback);
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("setDeviceMiscSettings onError : " +
                        "i[%s], error[%s]", code, reasonMsg));
                callback.onError(code);
            }
        }, setting);
    }

    /**
     * Master sign-in: writes the language at position index of the cached values, updates the
     * cache and model, then starts the device info and login sequence. It reports error 999 when
     * languages have not been loaded; index must be a valid position in those lists.
     */
    public void startAuthorizationForMaster(final StartAuthorizationCallback callback, final int index) {
        SpLog.debug(logTag, "startAuthorizationForMaster");
        final CandidateData languageData = getLanguageData();
        if (languageData == null) {
            callback.onError(999);
            return;
        }

        GeneralSettings setting = new GeneralSettings();
        setting.target = ALEXA_LANGUAGE;
        setting.value = languageData.getValues().get(index);

        setDeviceMiscSettings(new SetGeneralSettingsCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(logTag, "setDeviceMiscSettings onSuccess");
                // Same cache and model update as setLanguage, done before authorization starts.
                languageData.setCurrentValue(languageData.getValues().get(index));
                deviceModel.setAlexaDeviceId(languageData.getTitles().get(index));
                authCallback = callback;
                getAlexaDeviceInfo(authCallback);
            }

            @Override
            public void onError(int code, String reasonMsg) {
                SpLog.debug(logTag, String.format("setDeviceMiscSettings onError : " +
                        "i[%s], error[%s]", code, reasonMsg));
                callback.onError(code);
            }
        }, setting);
    }

    /**
     * Starts the sleep-timer refresh; the first refresh runs at once (delay 0) and then every 5 ×
     * 60 × 1000 = 300000 ms.
     */
    public void startInitialSetup() {
        SpLog.debug(logTag, "startInitialSetup");

        // check refresh timer
        if (timer != null) {
            return;
        }

        // A call while the timer exists returns early above, so repeated calls never stack timers;
        // finishInitialSetup must run before a new one can start.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshSleepTimer();
            }
        }, 0, REFRESH_SLEEP_TIMER_INTERVAL);

    }

    /**
     * Cancelling stops further refresh ticks, and nulling the field lets a later startInitialSetup
     * create a new Timer, since a cancelled Timer cannot schedule again.
     */
    public void finishInitialSetup() {
        SpLog.debug(logTag, "finishInitialSetup");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cached candidates for one setting target: values and titles are parallel lists, where the
     * entry at a position in titles is the display title of the value at the same position.
     * currentValue is the device's current value and may be absent from values.
     */
    public static class CandidateData implements Cloneable {
        private String currentValue;
        private List<String> titles;
        private List<String> values;

        /**
         * Private, so instances are built only by this controller when a settings reply arrives;
         * the lists passed in are kept, not copied.
         */
        private CandidateData(String value, List<String> titles, List<String> values) {
            this.currentValue = value;
            this.titles = titles;
            this.values = values;
        }

        /**
         * Copies both lists so that changes to the clone's lists do not reach the cached data; the
         * strings in them are shared.
         */
        @Override
        public CandidateData clone() {
            try {
                CandidateData result = (CandidateData) super.clone();
                result.currentValue = this.currentValue;
                result.titles = new ArrayList<>(this.titles);
                result.values = new ArrayList<>(this.values);
                return result;

            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        /**
         * Returns -1 when the current value is not among the candidates, including when the
         * candidate lists are empty.
         */
        public int indexOfCurrentValue() {
            return values.indexOf(currentValue);
        }

        /**
         * Looks up the title at the current value's position. With values [en, ja], titles
         * [English, Japanese] and currentValue ja, the index is 1 and the result is Japanese; an
         * unknown value gives null.
         */
        public String getCurrentTitle() {
            if (indexOfCurrentValue() == -1) {
                return null;
            }
            return titles.get(indexOfCurrentValue());
        }

        public String getCurrentValue() {
            return currentValue;
        }

        /**
         * Returns the cached list itself, so changes made by callers affect the cache; clone gives
         * a separate copy.
         */
        public List<String> getTitles() {
            return titles;
        }

        public List<String> getValues() {
            return values;
        }

        /**
         * Package-private, so only code in this package changes the current value; it does not
         * check that the value is one of the candidates.
         */
        void setCurrentValue(String value) {
            this.currentValue = value;
        }
    }

    /**
     * Null until getFriendlyNameCandidates has succeeded at least once.
     */
    public CandidateData getFriendlyNameData() {
        return candidatesByTarget.get(ALEXA_NAME);
    }

    /**
     * Null until getSupportedCountries has succeeded; when the device rejects that request the
     * cache is left unchanged, even though the callback still gets an empty list.
     */
    public CandidateData getSupportedCountriesData() {
        return candidatesByTarget.get(ALEXA_SUPPORTED_COUNTRIES);
    }

    /**
     * Null until getSupportedLanguages has succeeded; setLanguage and startAuthorizationForMaster
     * depend on this entry.
     */
    public CandidateData getLanguageData() {
        return candidatesByTarget.get(ALEXA_LANGUAGE);
    }

    /**
     * Loads and caches the device's alexaName candidates; the callback receives their values.
     */
    public void getFriendlyNameCandidates(final GetCandidatesByTargetCallback callback) {
        SpLog.debug(logTag, "getFriendlyNameCandidates");

        getDeviceMiscSettings(callback, ALEXA_NAME);
    }

    /**
     * Loads the alexaSupportedCountries candidates; any device error is reported as success with
     * an empty list.
     */
    public void getSupportedCountries(final GetCandidatesByTargetCallback callback) {
        SpLog.debug(logTag, "getSupportedCountries");

        getDeviceMiscSettings(callback, ALEXA_SUPPORTED_COUNTRIES);
    }

    /**
     * Loads the language candidates and also passes the current language's title to the model
     * through setAlexaDeviceId.
     */
    public void getSupportedLanguages(final GetCandidatesByTargetCallback callback) {
        SpLog.debug(logTag, "getSupportedLanguages");

        // language list
        getDeviceMiscSettings(callback, ALEXA_LANGUAGE);
    }

    /**
     * Chooses between versions 1.1 and 1.0 of getVoiceCommandGuide based on what the device's
     * system service lists, preferring 1.1. Both report the sample phrases for the given service,
     * and a device supporting neither gets onFailure.
     */
    public void getVoiceCommandGuide(final GetVoiceCommandGuideCallback callback,
                                     AlexaVoiceCommandService service) {
        SpLog.debug(logTag, "getVoiceCommandGuide");

        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            SpLog.warn(logTag, "getVoiceCommandGuide  no scalar instance got");
            ThreadProvider.execute(() -> callback.onFailure());
            return;
        }

        ApiInfo apiInfoV10 = new ApiInfo("getVoiceCommandGuide", "1.0");
        ApiInfo apiInfoV11 = new ApiInfo("getVoiceCommandGuide", "1.1");
        // The lookup assumes the device has a SYSTEM service holder.
        final ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.SYSTEM);

        if (serviceHolder.supportsApi(apiInfoV11)) {
            requestVoiceCommandGuideV11(scalar, callback, service);
        } else if (serviceHolder.supportsApi(apiInfoV10)) {
            requestVoiceCommandGuideV10(scalar, callback, service);
        } else  {
            ThreadProvider.execute(() -> callback.onFailure());
        }
    }

    /**
     * query if an alexa master mode supports
     * @return boolean if an alexa master mode supported
     */
    public boolean isAlexaMasterSupported() {
        // A missing connection counts as not supported rather than an error; startLogin relies on
        // this when choosing whether to send the friendly name.
        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            return false;
        }

        return scalar.hasFeature(FeatureName.ALEXA_MASTER);
    }

    /**
     * query if a multi room mode supports
     * @return boolean if a multi room mode supported
     */
    public boolean isAlexaMrmSupported() {
        // Answers from the ALEXA_MRM feature flag, with false when there is no connection.
        Scalar scalar = deviceModel.getDevice().getScalar();
        if (scalar == null) {
            return false;
        }

        return scalar.hasFeature(FeatureName.ALEXA_MRM);
    }

    /**
     * Must be called before any sign-in, because startLogin builds its request from this context
     * and results come only through the listener registered here. Calling it again replaces the
     * stored context.
     */
    public void registerAuthorizeListener(final RequestContext requestContext) {
        SpLog.debug(logTag, "registerAuthorizeListener");
        this.requestContext = requestContext;
        this.requestContext.registerListener(authorizeListener);
    }

    /**
     * Forwards onResume to the stored context; the context must already be set by
     * registerAuthorizeListener.
     */
    public void resumeRequestContext() {
        SpLog.debug(logTag, "resumeRequestContext");
        requestContext.onResume();
    }

    /**
     * After this, authorization results for the stored context no longer reach the controller, so
     * a sign-in in progress gets no further listener callbacks.
     */
    public void unregisterAuthorizeListener() {
        SpLog.debug(logTag, "unregisterAuthorizeListener");
        requestContext.unregisterListener(authorizeListener);
    }

}
