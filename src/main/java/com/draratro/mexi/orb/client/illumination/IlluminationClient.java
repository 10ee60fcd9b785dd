/*
 * Client for two illumination API calls. Each call sends one converted struct as its only request
 * parameter through sendRequest with version "1.0". Each call has a two-argument form that
 * forwards Integer.MIN_VALUE as the timeout to its three-argument form. The three-argument form
 * rejects a null handler with IllegalArgumentException and wraps the handler in a CallbackProxy.
 * The getter expects a one-element reply and passes on an IlluminationSettings array, while the
 * setter expects an empty reply and calls onSuccess.
 */
package com.draratro.mexi.orb.client.illumination;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.json.JsonUtil;
import com.draratro.scalar.webapi.service.illumination.v1_0.GetIlluminationSettingsCallback;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationSettings;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationSettingsValue;
import com.draratro.scalar.webapi.service.illumination.v1_0.common.struct.IlluminationTarget;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;

public class IlluminationClient extends OrbClient {

    public IlluminationClient(URI serviceEndpoint, SessionContext sessionContext) {
        super(serviceEndpoint, sessionContext);
    }

    public Status getIlluminationSettings(IlluminationTarget target, GetIlluminationSettingsCallback callback) {
        // Forwards Integer.MIN_VALUE as the timeout; apart from that the call is identical to the
        // overload below.
        return getIlluminationSettings(target, callback, Integer.MIN_VALUE);
    }

    public Status getIlluminationSettings(IlluminationTarget target, final GetIlluminationSettingsCallback handler, int timeout) {
        if (handler == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        JsonUtil.addObject(params, IlluminationTarget.Converter.INSTANCE.toJson(target));

        return sendRequest("getIlluminationSettings", params, "1.0", new CallbackProxy(handler) {
            @Override
            public void handleEvent(JSONArray params) {
                // A reply of [[{...},{...}]] yields a two-element IlluminationSettings array,
                // while a null reply or one of any other length goes to onError with
                // ILLEGAL_RESPONSE.
                if (params == null || params.length() != 1) {
                    handler.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    List<IlluminationSettings> illuminationSettingsList = JsonUtil.fromJsonArray(JsonUtil.getArrayAt(params, 0), IlluminationSettings.Converter.INSTANCE);
                    // A null list from fromJsonArray is passed on as a null array rather than an
                    // empty one, so the handler may receive null.
                    IlluminationSettings[] illuminationSettings = illuminationSettingsList == null ? null : illuminationSettingsList.toArray(new IlluminationSettings[illuminationSettingsList.size()]);

                    handler.receiveIlluminationSettings(illuminationSettings);
                }
            };
        }, timeout);
    }

    public Status setIlluminationSettings(IlluminationSettingsValue value, EmptyCallback callback) {
        // Forwards Integer.MIN_VALUE as the timeout, the same way the getter does.
        return setIlluminationSettings(value, callback, Integer.MIN_VALUE);
    }

    public Status setIlluminationSettings(IlluminationSettingsValue value, final EmptyCallback handler, int timeout) {
        if (handler == null) {
            throw new IllegalArgumentException("required parameter is not set.");
        }
        JSONArray params = new JSONArray();
        JsonUtil.addObject(params, IlluminationSettingsValue.Converter.INSTANCE.toJson(value));

        return sendRequest("setIlluminationSettings", params, "1.0", new CallbackProxy(handler) {
            @Override
            public void handleEvent(JSONArray params) {
                // Only an empty parameter array counts as success; a reply with even one element
                // is treated as illegal.
                if (params == null || params.length() != 0) {
                    handler.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
                } else {
                    handler.onSuccess();
                }
            };
        }, timeout);
    }
}
