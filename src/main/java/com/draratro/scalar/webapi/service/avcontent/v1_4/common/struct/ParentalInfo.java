/*
 * Holds one parental rating entry, rating, system, country and an Integer limitAge, and converts
 * it to and from a JSONObject. Content's converter reads and writes its parentalInfo array through
 * the shared INSTANCE, and null input yields null in both directions.
 */
package com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class ParentalInfo
{
    public String country;
    public String rating;
    public String system;
    /**
     * The only non-String field, so it alone goes through optInt and putOptInt.
     */
    public Integer limitAge;
    
    public static class Converter implements JsonConverter<ParentalInfo>
    {
        /**
         * Converter has no fields, so this single instance serves every caller.
         */
        public static final Converter INSTANCE;
        
        static {
            INSTANCE = new Converter();
        }
        
        /**
         * A null ParentalInfo yields null. The keys written must match those read in fromJson.
         */
        @Override
        public JSONObject toJson(final ParentalInfo parentalInfo) {
            if (parentalInfo == null) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject();
            JsonUtil.putOptString(jsonObject, "rating", parentalInfo.rating);
            JsonUtil.putOptString(jsonObject, "system", parentalInfo.system);
            JsonUtil.putOptString(jsonObject, "country", parentalInfo.country);
            JsonUtil.putOptInt(jsonObject, "limitAge", parentalInfo.limitAge);
            return jsonObject;
        }
        
        @Override
        public ParentalInfo fromJson(final JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            final ParentalInfo parentalInfo = new ParentalInfo();
            // The three strings pass "" and limitAge passes -1; changing these changes what
            // fromJson produces for the same JSON.
            parentalInfo.rating = JsonUtil.optString(jsonObject, "rating", "");
            parentalInfo.system = JsonUtil.optString(jsonObject, "system", "");
            parentalInfo.country = JsonUtil.optString(jsonObject, "country", "");
            parentalInfo.limitAge = JsonUtil.optInt(jsonObject, "limitAge", -1);
            return parentalInfo;
        }
    }
}
