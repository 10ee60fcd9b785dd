/*
 * Describes a changed setting: title and text ids, a type, an optional ApiMappingUpdate and an
 * availability flag, converted by the nested Converter and delivered to SettingsUpdateHandler.
 * Every member uses the opt read and write helpers, and the nested mapping is delegated to
 * ApiMappingUpdate.Converter.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class SettingsUpdate {
    public String title;
    public String titleTextId;
    public String guideTextId;
    public String type;
    public ApiMappingUpdate apiMappingUpdate;
    /**
     * Boxed Boolean, unlike the String isAvailable of StorageStatus.
     */
    public Boolean isAvailable;

    public static class Converter implements JsonConverter<SettingsUpdate> {
        public static final Converter instance = new Converter();

        @Override
        public SettingsUpdate fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            SettingsUpdate result = new SettingsUpdate();
            result.title = JsonUtil.optString(object, "title", "");
            // The fields end in Id while the JSON keys end in ID; renaming either side breaks the
            // match.
            result.titleTextId = JsonUtil.optString(object, "titleTextID", "");
            result.guideTextId = JsonUtil.optString(object, "guideTextID", "");
            result.type = JsonUtil.optString(object, "type", "");
            result.apiMappingUpdate = ApiMappingUpdate.Converter.instance.fromJson(JsonUtil.optObject(object, "apiMappingUpdate", null));
            // A missing isAvailable reads as true, not false or null, so an update without the key
            // counts as available.
            result.isAvailable = JsonUtil.optBoolean(object, "isAvailable", true);
            return result;
        }

        @Override
        public JSONObject toJson(SettingsUpdate input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putOptString(object, "title", input.title);
            JsonUtil.putOptString(object, "titleTextID", input.titleTextId);
            JsonUtil.putOptString(object, "guideTextID", input.guideTextId);
            JsonUtil.putOptString(object, "type", input.type);
            JsonUtil.putOptObject(object, "apiMappingUpdate", ApiMappingUpdate.Converter.instance.toJson(input.apiMappingUpdate));
            JsonUtil.putOptBoolean(object, "isAvailable", input.isAvailable);
            return object;
        }
    }
}
