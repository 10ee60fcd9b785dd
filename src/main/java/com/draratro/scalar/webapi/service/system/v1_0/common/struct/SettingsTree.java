/*
 * Holds title, type, target, a boxed Boolean flag and an array of Children, converting them to and
 * from a JSONObject through a stateless Converter shared as INSTANCE. The children key is read and
 * written as a JSON array, and each element passes through Children.Converter.INSTANCE. fromJson()
 * and toJson() handle the five keys in the same order, and both return null for null input.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * title and type use the getString/putString pair; target uses optString/putOptString with an empty-string third argument.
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
        public SettingsTree fromJson(JSONObject src) {
            if (src == null) {
                return null;
            }
            SettingsTree obj = new SettingsTree();
            obj.title = JsonUtil.getString(src, "title");
            obj.type = JsonUtil.getString(src, "type");
            List<Children> list = JsonUtil.fromJsonArray(JsonUtil.optArray(src, "children", null), Children.Converter.INSTANCE);
            // A null list leaves children null rather than an empty array; otherwise the array
            // matches the list size, so two child objects give a Children[2].
            obj.children = list != null ? list.toArray(new Children[list.size()]) : null;
            obj.target = JsonUtil.optString(src, "target", "");
            // isAvailable is a boxed Boolean, read with getBoolean and written with putBoolean, so the field's type
            // allows null.
            obj.isAvailable = JsonUtil.getBoolean(src, "isAvailable");
            return obj;
        }

        @Override
        public JSONObject toJson(SettingsTree src) {
            if (src == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "title", src.title);
            JsonUtil.putString(obj, "type", src.type);
            // Children are written through putOptArray, the writer that matches the optArray read.
            JsonUtil.putOptArray(obj, "children", JsonUtil.toJsonArray(src.children, Children.Converter.INSTANCE));
            JsonUtil.putOptString(obj, "target", src.target);
            JsonUtil.putBoolean(obj, "isAvailable", src.isAvailable);
            return obj;
        }
    }
}
