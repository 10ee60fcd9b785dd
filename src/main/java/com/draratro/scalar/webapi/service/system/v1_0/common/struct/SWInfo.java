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
        public SWInfo b(JSONObject src) {
            if (src == null) {
                return null;
            }
            SWInfo obj = new SWInfo();
            obj.target = JsonUtil.q(src, "target", "");
            obj.updatableVersion = JsonUtil.p(src, "updatableVersion");
            // estimatedTimeSec is a boxed Integer, read with -1 as the third argument and written
            // through E.
            obj.estimatedTimeSec = JsonUtil.k(src, "estimatedTimeSec", -1);
            // forcedUpdate is a String, not a Boolean: its third argument is the text "false", so
            // comparisons must be on strings.
            obj.forcedUpdate = JsonUtil.q(src, "forcedUpdate", "false");
            return obj;
        }

        @Override
        public JSONObject a(SWInfo src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.F(obj, "target", src.target);
            JsonUtil.L(obj, "updatableVersion", src.updatableVersion);
            JsonUtil.E(obj, "estimatedTimeSec", src.estimatedTimeSec);
            JsonUtil.F(obj, "forcedUpdate", src.forcedUpdate);
            return obj;
        }
    }
}
