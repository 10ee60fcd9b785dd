package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

/**
 * Element type of ContentInfo.original. All three fields are strings.
 */
public class Original
{
    public String fileName;
    public String stillObject;
    public String url;
    
    public static class Converter implements JsonConverter<Original>
    {
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        /**
         * A null Original yields null. The keys written must match those read in b.
         */
        @Override
        public JSONObject a(final Original original) {
            if (original == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.F(jsonObject, "url", original.url);
            JsonUtil.F(jsonObject, "fileName", original.fileName);
            JsonUtil.F(jsonObject, "stillObject", original.stillObject);
            return jsonObject;
        }
        
        /**
         * A null object yields null. Every field passes "", unlike the null used for several
         * fields in the other structs.
         */
        @Override
        public Original b(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final Original original = new Original();
            original.url = JsonUtil.q(jsonObject, "url", "");
            original.fileName = JsonUtil.q(jsonObject, "fileName", "");
            original.stillObject = JsonUtil.q(jsonObject, "stillObject", "");
            return original;
        }
    }
}
