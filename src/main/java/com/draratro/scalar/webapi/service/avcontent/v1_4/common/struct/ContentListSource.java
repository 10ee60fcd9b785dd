package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * uri is read via getString and written via putString, as in Content. type is the only string array.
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
         * A null source yields null. The keys written here must match those read in fromJson.
         */
        @Override
        public JSONObject toJson(final ContentListSource contentListSource) {
            if (contentListSource == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putString(jsonObject, "uri", contentListSource.uri);
            JsonUtil.putOptInt(jsonObject, "stIdx", contentListSource.stIdx);
            JsonUtil.putOptInt(jsonObject, "cnt", contentListSource.cnt);
            JsonUtil.putOptStringArray(jsonObject, "type", contentListSource.type);
            JsonUtil.putOptString(jsonObject, "target", contentListSource.target);
            JsonUtil.putOptString(jsonObject, "view", contentListSource.view);
            JsonUtil.putOptString(jsonObject, "sort", contentListSource.sort);
            return jsonObject;
        }
        
        /**
         * A null object yields null.
         */
        @Override
        public ContentListSource fromJson(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final ContentListSource contentListSource = new ContentListSource();
            contentListSource.uri = JsonUtil.getString(jsonObject, "uri");
            // stIdx passes 0 and cnt passes 50. The strings target, view and sort pass "".
            // Changing these changes what fromJson produces for the same JSON.
            contentListSource.stIdx = JsonUtil.optInt(jsonObject, "stIdx", 0);
            contentListSource.cnt = JsonUtil.optInt(jsonObject, "cnt", 50);
            contentListSource.type = JsonUtil.optStringArray(jsonObject, "type", null);
            contentListSource.target = JsonUtil.optString(jsonObject, "target", "");
            contentListSource.view = JsonUtil.optString(jsonObject, "view", "");
            contentListSource.sort = JsonUtil.optString(jsonObject, "sort", "");
            return contentListSource;
        }
    }
}
