/*
 * Carries a type string, an optional os string and an updateNewList flag, with a Converter whose
 * static INSTANCE maps them to and from a JSONObject.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ApplicationType
{
    public String type;
    public String os;
    public Boolean updateNewList;

    public static class Converter implements JsonConverter<ApplicationType>
    {
        public static final Converter INSTANCE;

        @Override
        public ApplicationType fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            ApplicationType s = new ApplicationType();
            // type uses the get helper with no fallback, while os falls back to null and
            // updateNewList to false, so each of the three fields shows absence differently.
            s.type = JsonUtil.getString(object, "type");
            s.os = JsonUtil.optString(object, "os", null);
            // Unlike the flags in ApplicationList and ApplicationListCastTypeList, this flag falls
            // back to false.
            s.updateNewList = JsonUtil.optBoolean(object, "updateNewList", false);
            return s;
        }

        @Override
        public JSONObject toJson(ApplicationType s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // type goes through putString and the other two through the opt put helpers, mirroring
            // the get and opt reads in fromJson.
            JsonUtil.putString(object, "type", s.type);
            JsonUtil.putOptString(object, "os", s.os);
            JsonUtil.putOptBoolean(object, "updateNewList", s.updateNewList);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
