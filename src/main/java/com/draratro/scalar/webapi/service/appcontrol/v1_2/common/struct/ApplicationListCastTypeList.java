/*
 * Pairs a cast name with a supported flag and converts that pair to and from a JSONObject with one
 * shared Converter. ApplicationList.Converter uses that converter for each element of its
 * castTypeList array.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ApplicationListCastTypeList
{
    public String castName;
    public Boolean supported;

    public static class Converter implements JsonConverter<ApplicationListCastTypeList>
    {
        public static final Converter INSTANCE;

        @Override
        public ApplicationListCastTypeList fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            ApplicationListCastTypeList s = new ApplicationListCastTypeList();
            s.castName = JsonUtil.optString(object, "castName", "");
            // supported falls back to true, so a cast type given only by name reads as supported;
            // castName falls back to an empty string.
            s.supported = JsonUtil.optBoolean(object, "supported", true);
            return s;
        }

        @Override
        public JSONObject toJson(ApplicationListCastTypeList s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // Both fields are written through the opt put helpers under the same keys fromJson
            // reads.
            JsonUtil.putOptString(object, "castName", s.castName);
            JsonUtil.putOptBoolean(object, "supported", s.supported);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
