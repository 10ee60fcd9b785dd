/*
 * Models one node of a recursive settings tree, where settings holds child nodes of the same type,
 * and converts it to and from JSON. The nested Converter recurses through its own INSTANCE for the
 * children and hands the apiMapping object to ApiMapping's converter, so one call converts a whole
 * subtree. Text fields are read with an empty-string default, while type and isAvailable are read
 * with get calls that take no default.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class SettingsTreeList {
    public String             usage;
    public String             title;
    public String             titleTextId;
    public String             guide;
    public String             guideTextId;
    public String             type;
    public String             deviceUiInfo;
    /**
     * Child nodes of this node; fromJson keeps an absent list as a null array rather than an empty
     * one.
     */
    public SettingsTreeList[] settings;
    public ApiMapping         apiMapping;
    public Boolean            isAvailable;

    public static class Converter implements JsonConverter<SettingsTreeList> {
        public static final Converter INSTANCE = new Converter();

        // Converts a JSON object into SettingsTreeList, nested settings included
        @Override
        public SettingsTreeList fromJson(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                SettingsTreeList obj = new SettingsTreeList();
                obj.usage         = JsonUtil.optString(json, "usage", "");
                obj.title         = JsonUtil.optString(json, "title", "");
                // The JSON keys spell "ID" and "UI" in capitals (titleTextID, guideTextID,
                // deviceUIInfo) while the fields use Id and Ui, and both methods must keep these
                // spellings.
                obj.titleTextId   = JsonUtil.optString(json, "titleTextID", "");
                obj.guide         = JsonUtil.optString(json, "guide", "");
                obj.guideTextId   = JsonUtil.optString(json, "guideTextID", "");
                obj.type          = JsonUtil.getString(json, "type");
                obj.deviceUiInfo  = JsonUtil.optString(json, "deviceUIInfo", "");
                // Children are parsed by this same converter, so recursion depth follows the
                // nesting depth of the JSON; a missing "settings" key falls back to null here.
                List<SettingsTreeList> tmp_settings = JsonUtil.fromJsonArray(JsonUtil.optArray(json, "settings", null), INSTANCE);
                // The presized array lets toArray fill a SettingsTreeList[] directly, and the null
                // check keeps a null list as null instead of calling size on it.
                obj.settings      = tmp_settings == null ? null : tmp_settings.toArray(new SettingsTreeList[tmp_settings.size()]);
                // ApiMapping's converter is reached through its lower-case instance field, not
                // INSTANCE, and a missing "apiMapping" key is passed on as null.
                obj.apiMapping    = ApiMapping.Converter.instance.fromJson(JsonUtil.optObject(json, "apiMapping", null));
                obj.isAvailable   = JsonUtil.getBoolean(json, "isAvailable");

                return obj;
            }
        }

        // Converts SettingsTreeList into a JSON object, nested settings included
        @Override
        public JSONObject toJson(SettingsTreeList obj) {
            if (obj == null) {
                return null;
            } else {
                JSONObject json = new JSONObject();
                JsonUtil.putOptString(json, "usage",         obj.usage);
                JsonUtil.putOptString(json, "title",         obj.title);
                JsonUtil.putOptString(json, "titleTextID",   obj.titleTextId);
                JsonUtil.putOptString(json, "guide",         obj.guide);
                JsonUtil.putOptString(json, "guideTextID",   obj.guideTextId);
                JsonUtil.putString(json, "type",          obj.type);
                JsonUtil.putOptString(json, "deviceUIInfo",  obj.deviceUiInfo);
                // toJsonArray walks the children with this same converter, so writing recurses the
                // same way reading does.
                JsonUtil.putOptArray(json, "settings",      JsonUtil.toJsonArray(obj.settings, INSTANCE));
                JsonUtil.putOptObject(json, "apiMapping",    ApiMapping.Converter.instance.toJson(obj.apiMapping));
                JsonUtil.putBoolean(json, "isAvailable",   obj.isAvailable);

                return json;
            }
        }
    }
}
