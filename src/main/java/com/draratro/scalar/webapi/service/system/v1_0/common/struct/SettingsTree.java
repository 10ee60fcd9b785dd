package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * title and type use the p/L pair; target uses q/F with an empty-string third argument.
 */
public class SettingsTree {
    public Boolean isAvailable;
    public Children[] children;
    public String target;
    public String title;
    public String type;

    public static class Converter implements JsonConverter<SettingsTree> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public SettingsTree b(JSONObject src) {
            if (src == null) {
                return null;
            }
            SettingsTree obj = new SettingsTree();
            obj.title = JsonUtil.p(src, "title");
            obj.type = JsonUtil.p(src, "type");
            // Each children element goes through Children.Converter; a null list becomes a null
            // array, never an empty one.
            List<Children> list = JsonUtil.a(JsonUtil.d(src, "children", null), Children.Converter.INSTANCE);
            obj.children = list != null ? (Children[]) list.toArray(new Children[list.size()]) : null;
            obj.target = JsonUtil.q(src, "target", "");
            // isAvailable is a boxed Boolean, read with e and written with J, so the field's type
            // allows null.
            obj.isAvailable = JsonUtil.e(src, "isAvailable");
            return obj;
        }

        @Override
        public JSONObject a(SettingsTree src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "title", src.title);
            JsonUtil.L(obj, "type", src.type);
            JsonUtil.G(obj, "children", JsonUtil.P(src.children, Children.Converter.INSTANCE));
            JsonUtil.F(obj, "target", src.target);
            JsonUtil.J(obj, "isAvailable", src.isAvailable);
            return obj;
        }
    }
}
