/*
 * Routes generic get and set requests for device settings to the system, audio or av-content
 * client of a Scalar connection. The public methods take a service type string ("system", "audio"
 * or "avContent"), wrap the target and value into request objects, and hand them to a private
 * dispatcher per service and direction. Each dispatcher checks that the client and the service's
 * holder exist and that the holder lists the requested ApiInfo. It then matches the API version
 * and name to one client call and returns that call's Status. An unmatched service type, API name
 * or version ends in Status.NO_SUCH_METHOD instead of an exception.
 */
package com.draratro.songpal.app.protocol.scalar;

import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.GeneralSettings;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;

import java.util.ArrayList;
import java.util.List;

public class GeneralApiTranslator {
    /**
     * Read afresh on every request rather than cached here, so the client and holders used are
     * whatever the Scalar returns at call time.
     */
    private final Scalar scalar;

    public GeneralApiTranslator(Scalar scalar) {
        this.scalar = scalar;
    }

    /**
     * Only version "1.0" is handled for system reads; an ApiInfo the holder lists but with another
     * version or an unlisted name, e.g. getPowerSettings at "1.1", returns NO_SUCH_METHOD without
     * calling the client.
     */
    private Status getSystemSettings(final ApiInfo api, final GeneralSettingsTarget target, final GetGeneralSettingsCallback callback) {

        SystemClient client = scalar.getSystemClient();
        ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.SYSTEM);
        // A missing client or holder is reported the same way as an unknown API, so callers cannot
        // tell the two apart from the Status alone.
        if (client == null || serviceHolder == null) {
            return Status.NO_SUCH_METHOD;
        }
        // The holder's API list is checked before the version switch, so only APIs the holder
        // contains can reach the client even if the name and version match a case below.
        if(!serviceHolder.hasApi(api)) {
            return Status.NO_SUCH_METHOD;
        }

        switch (api.getVersion()) {
            case "1.0":
                switch (api.getName()) {
                    case "getPowerSettings":
                        return client.getPowerSettings(target, callback);
                    case "getSleepTimerSettings":
                        return client.getSleepTimerSettings(target, callback);
                    case "getDeviceMiscSettings":
                        return client.getDeviceMiscSettings(target, callback);
                    case "getWuTangInfo":
                        return client.getWuTangInfo(target, callback);
                }
        }
        return Status.NO_SUCH_METHOD;
    }

    /**
     * Mirror of getSystemSettings for writes: same checks and same version rule, with names such
     * as setPowerSettings passing the value object to the client.
     */
    private Status setSystemSettings(final ApiInfo api, final GeneralSettingsValue value, final SetGeneralSettingsCallback callback) {
        SystemClient client = scalar.getSystemClient();
        ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.SYSTEM);
        if (client == null || serviceHolder == null) {
            return Status.NO_SUCH_METHOD;
        }
        if(!serviceHolder.hasApi(api)) {
            return Status.NO_SUCH_METHOD;
        }

        switch (api.getVersion()) {
            case "1.0":
                switch (api.getName()) {
                    case "setPowerSettings":
                        return client.setPowerSettings(value, callback);
                    case "setSleepTimerSettings":
                        return client.setSleepTimerSettings(value, callback);
                    case "setDeviceMiscSettings":
                        return client.setDeviceMiscSettings(value, callback);
                    case "setWuTangInfo":
                        return client.setWuTangInfo(value, callback);
                }
        }
        return Status.NO_SUCH_METHOD;
    }

    private Status getAudioSettings(final ApiInfo api, final GeneralSettingsTarget target, final GetGeneralSettingsCallback callback) {
        AudioClient client = scalar.getAudioClient();
        ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.AUDIO);
        if (client == null || serviceHolder == null) {
            return Status.NO_SUCH_METHOD;
        }
        if(!serviceHolder.hasApi(api)) {
            return Status.NO_SUCH_METHOD;
        }
        // version 1.0 falls through to the 1.1 methods
        switch (api.getVersion()) {
            case "1.0":
                switch (api.getName()) {
                    case "getSpeakerSettings":
                        return client.getSpeakerSettings(target, callback);
                    case "getCustomEqualizerSettings":
                        return client.getCustomEqualizerSettings(target, callback);
                }
            // Example: version "1.0" with name getSoundSettings misses the inner switch above and
            // reaches this case, so it calls getSoundSettings; version "1.1" with
            // getSpeakerSettings finds no match here and returns NO_SUCH_METHOD.
            case "1.1":
                switch (api.getName()) {
                    case "getSoundSettings":
                        return client.getSoundSettings(target, callback);
                }
        }
        return Status.NO_SUCH_METHOD;
    }

    private Status setAudioSettings(final ApiInfo api, final GeneralSettingsValue value, final SetGeneralSettingsCallback callback) {
        AudioClient client = scalar.getAudioClient();
        ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.AUDIO);
        if (client == null || serviceHolder == null) {
            return Status.NO_SUCH_METHOD;
        }
        if(!serviceHolder.hasApi(api)) {
            return Status.NO_SUCH_METHOD;
        }
        // version 1.0 falls through to the 1.1 methods
        switch (api.getVersion()) {
            case "1.0":
                switch (api.getName()) {
                    case "setSpeakerSettings":
                        return client.setSpeakerSettings(value, callback);
                    case "setCustomEqualizerSettings":
                        return client.setCustomEqualizerSettings(value, callback);
                }
            // As on the read path, setSoundSettings is reachable from both "1.0" and "1.1", while
            // setSpeakerSettings and setCustomEqualizerSettings are reachable only from "1.0".
            case "1.1":
                switch (api.getName()) {
                    case "setSoundSettings":
                        return client.setSoundSettings(value, callback);
                }
        }
        return Status.NO_SUCH_METHOD;
    }

    /**
     * Av-content reads support only getBluetoothSettings at version "1.0"; anything else returns
     * NO_SUCH_METHOD.
     */
    private Status getAvContentSettings(
            final ApiInfo api, final GeneralSettingsTarget target, final GetGeneralSettingsCallback callback) {
        AvcontentClient client = scalar.getAvcontentClient();
        ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.AV_CONTENT);
        if (client == null || serviceHolder == null) {
            return Status.NO_SUCH_METHOD;
        }
        if(!serviceHolder.hasApi(api)) {
            return Status.NO_SUCH_METHOD;
        }
        switch (api.getVersion()) {
            case "1.0":
                switch (api.getName()) {
                    case "getBluetoothSettings":
                        return client.getBluetoothSettings(target, callback);
                }
        }
        return Status.NO_SUCH_METHOD;
    }

    /**
     * Write counterpart of getAvContentSettings, limited to setBluetoothSettings at version "1.0".
     */
    private Status setAvContentSettings(
            final ApiInfo api, final GeneralSettingsValue value, final SetGeneralSettingsCallback callback) {
        AvcontentClient client = scalar.getAvcontentClient();
        ServiceHolder serviceHolder = scalar.getServiceHolders().get(Service.AV_CONTENT);
        if (client == null || serviceHolder == null) {
            return Status.NO_SUCH_METHOD;
        }
        if(!serviceHolder.hasApi(api)) {
            return Status.NO_SUCH_METHOD;
        }
        switch (api.getVersion()) {
            case "1.0":
                switch (api.getName()) {
                    case "setBluetoothSettings":
                        return client.setBluetoothSettings(value, callback);
                }
        }
        return Status.NO_SUCH_METHOD;
    }

    /**
     * Builds a one-element settings list from the item's own target and the new value, then routes
     * by the item's service type and ApiInfo.
     */
    public Status setSettingItem(final SettingItem settingItem, final String value, final SetGeneralSettingsCallback callback) {
        String mainType = settingItem.getServiceType();
        List<GeneralSettings> generalSettings = new ArrayList<GeneralSettings>();
        // Double-brace initialisation creates an anonymous subclass of GeneralSettings and assigns
        // its fields in an instance initialiser; the same pattern builds the GeneralSettingsValue
        // below.
        generalSettings.add(new GeneralSettings() {{
            target = settingItem.getTarget();
            currentValue = value;
        }});

        // The request carries its settings as an array, so the single-entry list is copied into a
        // GeneralSettings array of length 1.
        GeneralSettings[] generalSettingsArray = generalSettings.toArray(new GeneralSettings[generalSettings.size()]);
        final GeneralSettingsValue settingsValue = new GeneralSettingsValue() {{
            settings = generalSettingsArray;
        }};

        ApiInfo info = settingItem.getApiInfo();
        // A null ApiInfo is rejected here, after the request objects are built, so no dispatcher
        // is entered with a null API.
        if (info == null) {
            return Status.NO_SUCH_METHOD;
        }
        // Service types are matched case-sensitively, e.g. "avContent" dispatches but "avcontent"
        // returns NO_SUCH_METHOD; a null type would throw NullPointerException at the switch.
        switch (mainType) {
            case "system":
                return setSystemSettings(info, settingsValue, callback);

            case "audio":
                return setAudioSettings(info, settingsValue, callback);

            case "avContent":
                return setAvContentSettings(info, settingsValue, callback);

            default:
                return Status.NO_SUCH_METHOD;

        }
    }

    /**
     * Reads settings through one API of the named service, using a new target object whose target
     * field is set to "" for every request rather than a per-item target.
     */
    public Status getSettings(final String savedType, final ApiInfo apiInfo, final GetGeneralSettingsCallback callback) {

        // empty ""
        final GeneralSettingsTarget target = new GeneralSettingsTarget() {{
            this.target = "";
        }};

        switch (savedType) {

            case "system":
                return getSystemSettings(apiInfo, target, callback);

            case "audio":
                return getAudioSettings(apiInfo, target, callback);

            case "avContent":
                return getAvContentSettings(apiInfo, target, callback);

            default:
                return Status.NO_SUCH_METHOD;
        }

    }

    /**
     * Same flow as setSettingItem, but the caller supplies the service type, setting target and
     * ApiInfo directly instead of reading them from a SettingItem.
     */
    public Status setSettings(final String mainType, final String settingTarget, final String value, final ApiInfo apiInfo, final SetGeneralSettingsCallback callback) {

        List<GeneralSettings> generalSettings = new ArrayList<GeneralSettings>();
        generalSettings.add(new GeneralSettings() {{
            currentValue = value;
            target = settingTarget;
        }});
        GeneralSettings[] generalSettingsArray = generalSettings.toArray(new GeneralSettings[generalSettings.size()]);

        final GeneralSettingsValue value1 = new GeneralSettingsValue() {{
            settings = generalSettingsArray;
        }};
        if (apiInfo == null) {
            return Status.NO_SUCH_METHOD;
        }
        switch (mainType) {

            case "system":
                return setSystemSettings(apiInfo, value1, callback);

            case "audio":
                return setAudioSettings(apiInfo, value1, callback);

            case "avContent":
                return setAvContentSettings(apiInfo, value1, callback);

            default:
                return Status.NO_SUCH_METHOD;

        }
    }

    /**
     * Returns the Scalar passed to the constructor.
     */
    public Scalar getScalar() {
        return scalar;
    }
}
