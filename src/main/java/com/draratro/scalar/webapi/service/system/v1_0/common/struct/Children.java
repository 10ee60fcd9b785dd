/*
 * Models one node of a tree: a titled, typed entry with an availability flag, a target string and
 * its own array of child nodes. It converts the whole subtree to and from a JSONObject. Both
 * converter methods call themselves through INSTANCE for the nested "children" array, so the
 * recursion goes as deep as the JSON tree, and a node whose parsed list comes back null keeps a
 * null children field.
 */
package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class Children {
    /**
     * A self-referencing array; for example, a root with two child nodes holds a two-element
     * array, and each element holds its own children array in turn.
     */
    public Children[] children;
    /**
     * Read and written under the JSON key "isAvailable".
     */
    public Boolean available;
    public String target;
    public String title;
    public String type;

    public static class Converter implements JsonConverter<Children> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public Children fromJson(JSONObject obj) {
            Children[] childrenArr = null;
            if (obj == null) {
                return null;
            }
            Children children = new Children();
            children.title = JsonUtil.getString(obj, "title");
            children.type = JsonUtil.getString(obj, "type");
            // nested entries are converted recursively with this same converter
            List<Children> list = JsonUtil.fromJsonArray(JsonUtil.optArray(obj, "children", null), INSTANCE);
            if (list != null) {
                // The array is sized to the list, so two parsed child nodes give a two-element
                // array.
                childrenArr = list.toArray(new Children[list.size()]);
            }
            children.children = childrenArr;
            // target is read with optString and "" and written with putOptString, while title and type use getString and putString.
            children.target = JsonUtil.optString(obj, "target", "");
            children.available = JsonUtil.getBoolean(obj, "isAvailable");
            return children;
        }

        @Override
        public JSONObject toJson(Children children) {
            if (children == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.putString(obj, "title", children.title);
            JsonUtil.putString(obj, "type", children.type);
            // Nested nodes are written with putOptArray here, whereas IlluminationSettings writes its array
            // with putArray.
            JsonUtil.putOptArray(obj, "children", JsonUtil.toJsonArray(children.children, INSTANCE));
            JsonUtil.putOptString(obj, "target", children.target);
            JsonUtil.putBoolean(obj, "isAvailable", children.available);
            return obj;
        }
    }
}
