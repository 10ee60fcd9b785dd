package com.draratro.scalar.webapi.service.system.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * A tree node whose children are nodes of this same type, so parsing and writing recurse one call
 * per level.
 */
public class Children {
    public Children[] children;
    public Boolean available;
    public String target;
    public String title;
    public String type;

    public static class Converter implements JsonConverter<Children> {
        public static final Converter INSTANCE = new Converter();

        @Override
        public Children b(JSONObject obj) {
            // This stays null when no list is produced, so children can be null rather than an
            // empty array.
            Children[] childrenArr = null;
            if (obj == null) {
                return null;
            }
            Children children = new Children();
            children.title = JsonUtil.p(obj, "title");
            children.type = JsonUtil.p(obj, "type");
            // nested entries are converted recursively with this same converter
            List<Children> list = JsonUtil.a(JsonUtil.d(obj, "children", null), INSTANCE);
            if (list != null) {
                childrenArr = (Children[]) list.toArray(new Children[list.size()]);
            }
            children.children = childrenArr;
            // target is read with q and "" and written with F, while title and type use p and L.
            children.target = JsonUtil.q(obj, "target", "");
            children.available = JsonUtil.e(obj, "isAvailable");
            return children;
        }

        @Override
        public JSONObject a(Children children) {
            if (children == null) {
                return null;
            }
            JSONObject obj = new JSONObject();
            JsonUtil.L(obj, "title", children.title);
            JsonUtil.L(obj, "type", children.type);
            // Nested nodes are written with G here, whereas IlluminationSettings writes its array
            // with M.
            JsonUtil.G(obj, "children", JsonUtil.P(children.children, INSTANCE));
            JsonUtil.F(obj, "target", children.target);
            JsonUtil.J(obj, "isAvailable", children.available);
            return obj;
        }
    }
}
