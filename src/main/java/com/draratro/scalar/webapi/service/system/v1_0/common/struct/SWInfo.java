/*
 * Holds four values, three strings and a boxed Integer, and converts them to and from a JSONObject
 * through a stateless Converter shared as INSTANCE. SWUpdateInfo calls this Converter once for
 * each element of its swInfo array, so a key change here alters every entry of that array. Both
 * methods return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SWInfo {
    public Integer estimatedTimeSec;
    public String forcedUpdate;
    public String target;
    public String updatableVersion;

    public static class Converter implements JsonConverter<SWInfo> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SWInfo fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SWInfo obj = new SWInfo();
            obj.target = JsonUtil.optString(src, "target", "");
            obj.updatableVersion = JsonUtil.getString(src, "updatableVersion");
            // estimatedTimeSec is a boxed Integer, read with -1 as the third argument and written
            // through putOptInt.
            obj.estimatedTimeSec = JsonUtil.optInt(src, "estimatedTimeSec", -1);
            // forcedUpdate stays a String, and its third argument is the text "false" rather than
            // a boolean, so toJson() writes it back as text through putOptString.
            obj.forcedUpdate = JsonUtil.optString(src, "forcedUpdate", "false");
            return obj;
        }

        @Override
        public JSONObject toJson(SWInfo src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putOptString(obj, "target", src.target);
            JsonUtil.putString(obj, "updatableVersion", src.updatableVersion);
            JsonUtil.putOptInt(obj, "estimatedTimeSec", src.estimatedTimeSec);
            JsonUtil.putOptString(obj, "forcedUpdate", src.forcedUpdate);
            return obj;
        }
    }
}
