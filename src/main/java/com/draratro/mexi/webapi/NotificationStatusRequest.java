/*
 * Holds two ApiIdentity arrays, enabled and disabled, and converts them to and from one JSON
 * object, with each element going through ApiIdentity.Converter. Both keys are handled as
 * optional: fromJson reads them with optArray and a null default, and toJson writes them with
 * putOptionalArray.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class NotificationStatusRequest {
    public ApiIdentity[] enabled;
    public ApiIdentity[] disabled;

    public static class Converter implements JsonConverter<NotificationStatusRequest> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public NotificationStatusRequest fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            NotificationStatusRequest notificationStatusRequest = new NotificationStatusRequest();
            // An absent "enabled" or "disabled" key passes null to fromJsonArray, and a null list
            // leaves the matching field null rather than an empty array.
            List<ApiIdentity> enabledList = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "enabled", null), ApiIdentity.Converter.INSTANCE);
            notificationStatusRequest.enabled = enabledList == null ? null : enabledList.toArray(new ApiIdentity[enabledList.size()]);
            List<ApiIdentity> disabledList = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "disabled", null), ApiIdentity.Converter.INSTANCE);
            notificationStatusRequest.disabled = disabledList == null ? null : disabledList.toArray(new ApiIdentity[disabledList.size()]);

            return notificationStatusRequest;
        }

        @Override
        public JSONObject toJson(NotificationStatusRequest object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            // In NotificationStatusResponse, by contrast, enabled and disabled use getArray and
            // putArray, and only rejected and unsupported use the optional calls.
            JsonUtil.putOptionalArray(json, "enabled", JsonUtil.toJsonArray(object.enabled, ApiIdentity.Converter.INSTANCE));
            JsonUtil.putOptionalArray(json, "disabled", JsonUtil.toJsonArray(object.disabled, ApiIdentity.Converter.INSTANCE));

            return json;
        }
    }
}
