/*
 * Holds four ApiIdentity arrays (enabled, disabled, rejected and unsupported) and converts them to
 * and from one JSON object, with each element going through ApiIdentity.Converter. Null input maps
 * to null in both directions. The first two arrays use getArray and putArray, while the last two
 * use optArray with a null default and putOptionalArray.
 */
package com.draratro.mexi.webapi;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class NotificationStatusResponse {
    public ApiIdentity[] enabled;
    public ApiIdentity[] disabled;
    public ApiIdentity[] rejected;
    public ApiIdentity[] unsupported;

    public static class Converter implements JsonConverter<NotificationStatusResponse> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public NotificationStatusResponse fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            NotificationStatusResponse notificationStatusResponse = new NotificationStatusResponse();
            // Each step from list to array keeps null as null and otherwise sizes the array to the
            // list, so a reply with three enabled entries gives a three-element enabled field.
            List<ApiIdentity> enabledList = JsonUtil.fromJsonArray(JsonUtil.getArray(json, "enabled"), ApiIdentity.Converter.INSTANCE);
            notificationStatusResponse.enabled = enabledList == null ? null : enabledList.toArray(new ApiIdentity[enabledList.size()]);
            List<ApiIdentity> disabledList = JsonUtil.fromJsonArray(JsonUtil.getArray(json, "disabled"), ApiIdentity.Converter.INSTANCE);
            notificationStatusResponse.disabled = disabledList == null ? null : disabledList.toArray(new ApiIdentity[disabledList.size()]);
            // A missing "rejected" or "unsupported" key passes optArray's null default to
            // fromJsonArray instead of going through getArray.
            List<ApiIdentity> rejectedList = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "rejected", null), ApiIdentity.Converter.INSTANCE);
            notificationStatusResponse.rejected = rejectedList == null ? null : rejectedList.toArray(new ApiIdentity[rejectedList.size()]);
            List<ApiIdentity> unsupportedList = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "unsupported", null), ApiIdentity.Converter.INSTANCE);
            notificationStatusResponse.unsupported = unsupportedList == null ? null : unsupportedList.toArray(new ApiIdentity[unsupportedList.size()]);

            return notificationStatusResponse;
        }

        @Override
        public JSONObject toJson(NotificationStatusResponse object) {
            if (object == null) {
                return null;
            }
            
            JSONObject json = new JSONObject();
            // The write side matches the read side key by key, so moving a field between
            // getArray/putArray and the optional calls means changing both methods.
            JsonUtil.putArray(json, "enabled", JsonUtil.toJsonArray(object.enabled, ApiIdentity.Converter.INSTANCE));
            JsonUtil.putArray(json, "disabled", JsonUtil.toJsonArray(object.disabled, ApiIdentity.Converter.INSTANCE));
            JsonUtil.putOptionalArray(json, "rejected", JsonUtil.toJsonArray(object.rejected, ApiIdentity.Converter.INSTANCE));
            JsonUtil.putOptionalArray(json, "unsupported", JsonUtil.toJsonArray(object.unsupported, ApiIdentity.Converter.INSTANCE));

            return json;
        }
    }
}
