/*
 * Turns a remote-config JSON string into an OptingManagerRemoteConfig by reading five required
 * keys and checking each value's pattern or range. A missing key, a wrong type or a rejected value
 * is logged and makes parse return null instead of a partly filled config.
 */
package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.remoteconfig.ParsedConfig;
import com.draratro.csx.bda.remoteconfig.RemoteConfigValidator;

import org.json.JSONException;
import org.json.JSONObject;

class OptingManagerRemoteConfigValidator implements RemoteConfigValidator {
    private static final String logTag = OptingManagerRemoteConfigValidator.class.getSimpleName();

    public OptingManagerRemoteConfigValidator() {
    }

    @Override
    public ParsedConfig parseDefault() {
        // There is no built-in fallback config, so this always yields null.
        return null;
    }

    @Override
    public ParsedConfig parse(String value) {
        String key_opting_manager_active = "opting_manager_active";
        String key_base_service_id = "base_service_id";
        String key_endpoint = "endpoint";
        String key_timeout = "timeout";
        String key_retry_count = "retry_count";
        // Prefix for the field names passed to CheckUtils, for example "parsedConfig.timeout".
        String warpTarget = "parsedConfig";

        try {
            JSONObject jobj = new JSONObject(value);
            OptingManagerRemoteConfig retVal = new OptingManagerRemoteConfig();
            retVal.setOptingManagerActive(jobj.getBoolean(key_opting_manager_active));
            // base_service_id must be 1 to 32 characters from the listed set. A space or a
            // 33-character id does not match.
            retVal.setBaseServiceId(CheckUtils.checkPattern(jobj.getString(key_base_service_id),
                    "^[.A-Za-z0-9-_]{1,32}$", false, warpTarget + "." + key_base_service_id));
            // The endpoint only has to be non-empty; its form as a URL is not checked here.
            retVal.setEndpoint(CheckUtils.checkPattern(jobj.getString(key_endpoint),
                    "^.+$", false, warpTarget + "." + key_endpoint));
            // timeout is held to 1 through Integer.MAX_VALUE and retry_count to 0 through
            // Integer.MAX_VALUE, so a zero timeout is not accepted but zero retries are.
            retVal.setTimeout(CheckUtils.checkRange(jobj.getInt(key_timeout), 1, Integer.MAX_VALUE,
                    warpTarget + "." + key_timeout));
            retVal.setRetryCount(CheckUtils.checkRange(jobj.getInt(key_retry_count), 0, Integer.MAX_VALUE,
                    warpTarget + "." + key_retry_count));
            return retVal;
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            OptingManagerLogger.getLogger().error(logTag, e.getLocalizedMessage());
        }
        return null;
    }
}
