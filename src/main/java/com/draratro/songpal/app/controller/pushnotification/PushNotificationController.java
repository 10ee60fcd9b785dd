/*
 * Registers this device for push notifications through the push SDK's PushDeviceRegister and keeps
 * that registration in step with the user's choice. The constructor stops early if Google Play
 * Services is unavailable, which leaves register null. Otherwise it builds the config from string
 * resources and attaches the attribute callback, and it registers at once if the user has opted
 * in. updateRegistration and updateToken work only after a successful construction and just log
 * when register is null. Each SDK result is only logged, with no retry.
 */
package com.draratro.songpal.app.controller.pushnotification;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.draratro.prc.sdk.common.Platform;
import com.draratro.prc.sdk.push.PushAString;
import com.draratro.prc.sdk.push.PushDeviceRegister;
import com.draratro.prc.sdk.push.PushDeviceRegisterResult;
import com.draratro.prc.sdk.push.PushNotificationConfig;
import com.draratro.prc.sdk.push.attribute.IPRCAttributeRegisterCallback;
import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.storage.KeysPreference;
import com.draratro.songpal.app.storage.PushOptPreference;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.util.SpLog;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller to handle PushNotification
 */
public class PushNotificationController {

    private static String TAG = "PushNotificationController";
    private Context context;

    private String deviceId;
    private PushDeviceRegister register;


    /**
     * Called by the SDK to collect device attributes. It builds a new JSON object on each call,
     * putting empty strings in place of a missing device id or ad id. If a put throws
     * JSONException, the exception is logged and the object filled so far is still returned.
     */
    IPRCAttributeRegisterCallback callback = new IPRCAttributeRegisterCallback() {
        @Override
        public JSONObject getAttributes() {

            JSONObject prLogAttributes = new JSONObject();

            try {
                prLogAttributes.put("os_version", Build.VERSION.SDK_INT);
                prLogAttributes.put("app_version",
                        getAppVersion(SongPal.getContext()));
                // Locale.ENGLISH keeps the lower-casing from following the default locale's own
                // case rules, for example a dotted or dotless i.
                prLogAttributes.put("locale_co",
                        Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH));
                prLogAttributes.put("locale_la",
                        Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH));
                prLogAttributes.put("device_id", (getDeviceId() != null ? getDeviceId() : ""));
                String adId = KeysPreference.getAdId();
                prLogAttributes.put("ad_id",( (adId != null) ? adId: ""));
            } catch (JSONException e) {
                SpLog.logException(getTag(), e);
            }

            SpLog.debug(getTag(), prLogAttributes.toString());

            return prLogAttributes;
        }
    };

    /**
     * Constructor.
     * @param context Context.
     * @param deviceId Device ID.
     */
    public PushNotificationController(final Context context, final String deviceId) {

        SpLog.debug(TAG, "PushNotificationController, deviceId: " + deviceId);


        this.context = context;
        this.deviceId = deviceId;

        // Return if Play Services are not available.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) != ConnectionResult.SUCCESS) {
            SpLog.warn(TAG, "GooglePlayServices is not available");
            return;
        }

        if(register != null) {
            SpLog.warn(TAG, "return Registerd");
            return;
        }


        PushAString password = new PushAString(context.getString(R.string.push_password));
        String appColletion = context.getString(R.string.push_app_collection);

        PushNotificationConfig config = new PushNotificationConfig("MUSICCENTER", password, appColletion,
                Platform.GCM, null);

        // Assigned only on this path, so register is non-null exactly when Play Services was
        // available at construction.
        register = new PushDeviceRegister(context, config);
        register.setAttributeCallback(callback);

        // If the user has not opted in, the register is configured but no registration is sent
        // until updateRegistration(true) is called.
        if(PushOptPreference.isPushOptIn()) {
            updateRegistration(true);

        }
    }

    private String getDeviceId() {
        return deviceId;
    }

    private static String getTag() {
        return TAG;
    }


    /**
     * Returns the version name only if it starts with three dot-separated numbers; the whole name
     * is returned, not just the matched part. For example, "1.2.3-beta" is returned unchanged,
     * while "v1.2", or the empty string left after an IllegalStateException, becomes "0.0.0".
     */
    static String getAppVersion(final Context context) {
        String appVersion = "";
        try {
            appVersion = PackageUtil.getVersionName();
        } catch (IllegalStateException e) {
            SpLog.logException(TAG, e);
        }
        Pattern pattern = Pattern.compile("^\\d+\\.\\d+\\.\\d+");
        Matcher matcher = pattern.matcher(appVersion);
        if (!matcher.find()) {
            appVersion = "0.0.0";
        }
        SpLog.debug(TAG, "App version: " + appVersion);
        return appVersion;

    }

    /**
     * Passes the log string from the selected notification to the action logger.
     */
    public void sendLog(String log) {
        SpLog.debug(TAG,"sendLog: " + log);
        LoggerWrapper.logSelectedPushNotification(log);
    }

    /**
     * True registers the device and false unregisters it. Each request's result goes only to the
     * debug log.
     */
    public void updateRegistration(boolean isRegister) {
        SpLog.debug(TAG, "updateRegistration: " + isRegister);

        if(register == null) {
            SpLog.warn(TAG, "updateRegistration: mRegister is null.");
            return;
        }

        if (isRegister) {
            register.register(pushDeviceRegisterResult -> {
                if (pushDeviceRegisterResult == PushDeviceRegisterResult.SUCCESS) {
                    SpLog.debug(TAG, "RegisterRequest success.");
                } else {
                    SpLog.debug(TAG, "RegisterRequest failed.");
                }
            });
        } else {
            register.unregister(pushDeviceRegisterResult -> {
                if (pushDeviceRegisterResult == PushDeviceRegisterResult.SUCCESS) {
                    SpLog.debug(TAG, "UnRegisterRequest success.");
                } else {
                    SpLog.debug(TAG, "UnRegisterRequest failed.");
                }
            });
        }
    }

    /**
     * Update the registered push token.
     */
    public void updateToken() {
        SpLog.debug(TAG, "updateToken");
        if(register == null) {
            SpLog.debug(TAG, "updateToken not registerd");
            return;
        }

        // The callback only logs the result, so a failed token update is not retried here.
        register.updateToken(pushDeviceRegisterResult -> {
            if(pushDeviceRegisterResult == PushDeviceRegisterResult.SUCCESS) {
                SpLog.debug(TAG, "UpdateToken success.");
            } else {
                SpLog.debug(TAG, "UpdateToken failed.");
            }
        });


    }



}
