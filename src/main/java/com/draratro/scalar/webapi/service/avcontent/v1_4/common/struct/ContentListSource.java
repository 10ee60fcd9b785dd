package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * uri is read via p and written via L, as in Content. type is the only string array.
 */
public class ContentListSource
{
    public Integer cnt;
    public Integer stIdx;
    public String[] type;
    public String target;
    public String uri;
    public String sort;
    public String view;
    
    public static class Converter implements JsonConverter<ContentListSource>
    {
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        /**
         * A null source yields null. The keys written here must match those read in b.
         */
        @Override
        public JSONObject a(final ContentListSource contentListSource) {
            if (contentListSource == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.L(jsonObject, "uri", contentListSource.uri);
            JsonUtil.E(jsonObject, "stIdx", contentListSource.stIdx);
            JsonUtil.E(jsonObject, "cnt", contentListSource.cnt);
            JsonUtil.I(jsonObject, "type", contentListSource.type);
            JsonUtil.F(jsonObject, "target", contentListSource.target);
            JsonUtil.F(jsonObject, "view", contentListSource.view);
            JsonUtil.F(jsonObject, "sort", contentListSource.sort);
            return jsonObject;
        }
        
        /**
         * A null object yields null.
         */
        @Override
        public ContentListSource b(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final ContentListSource contentListSource = new ContentListSource();
            contentListSource.uri = JsonUtil.p(jsonObject, "uri");
            // stIdx passes 0 and cnt passes 50. The strings target, view and sort pass "".
            // Changing these changes what b produces for the same JSON.
            contentListSource.stIdx = JsonUtil.k(jsonObject, "stIdx", 0);
            contentListSource.cnt = JsonUtil.k(jsonObject, "cnt", 50);
            contentListSource.type = JsonUtil.s(jsonObject, "type", null);
            contentListSource.target = JsonUtil.q(jsonObject, "target", "");
            contentListSource.view = JsonUtil.q(jsonObject, "view", "");
            contentListSource.sort = JsonUtil.q(jsonObject, "sort", "");
            return contentListSource;
        }
    }
}
