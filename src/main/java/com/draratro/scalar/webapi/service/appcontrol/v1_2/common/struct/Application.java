/*
 * Holds an availability flag, a country code and an array of ApplicationList entries, and maps
 * them to and from a JSONObject through the nested Converter's shared INSTANCE. fromJson builds
 * the nested array by passing the "service" array to ApplicationList.Converter. toJson reverses
 * this with the same key names, so both methods must change together to stay symmetric.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class Application
{
    public Boolean available;
    public ApplicationList[] services;
    public String countryCode;

    public static class Converter implements JsonConverter<Application>
    {
        public static final Converter INSTANCE;

        @Override
        public Application fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            Application s = new Application();
            // isAvailable is read through a get helper that takes no fallback, unlike countryCode,
            // which falls back to an empty string.
            s.available = JsonUtil.getBoolean(object, "isAvailable");
            s.countryCode = JsonUtil.optString(object, "countryCode", "");

            List<ApplicationList> list;
            list = JsonUtil.fromJsonArray(JsonUtil.optJSONArray(object, "service", null),
                    ApplicationList.Converter.INSTANCE);
            // A null list leaves services null rather than an empty array; toArray with a presized
            // array copies the entries in list order.
            s.services = ((list != null) ? list.toArray(
                    new ApplicationList[list.size()]) : null);
            return s;
        }

        @Override
        public JSONObject toJson(Application s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putBoolean(object, "isAvailable", s.available);
            JsonUtil.putOptString(object, "countryCode", s.countryCode);
            // The field is named services but the JSON key is the singular "service", matching the
            // key fromJson reads.
            JsonUtil.putOptJSONArray(object, "service",
                    JsonUtil.toJsonArray(s.services, ApplicationList.Converter.INSTANCE));
            return object;
        }

        static {
            // INSTANCE is assigned once when Converter is initialised, and the converter keeps no
            // fields, so one instance serves every call.
            INSTANCE = new Converter();
        }
    }
}
