/*
 * Wraps an array of SettingsTreeList entries delivered through GetSettingsTreeCallback. The array
 * is converted with SettingsTreeList's converter, which is referenced as INSTANCE rather than
 * instance.
 */
package com.draratro.scalar.webapi.service.system.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class SettingsTree {
    public SettingsTreeList[] settings;

    public static class Converter implements JsonConverter<SettingsTree> {
        public static final Converter instance = new Converter();

        @Override
        public SettingsTree fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            SettingsTree result = new SettingsTree();
            // settings is read with getArray rather than optArray and written with putArray. The
            // list result is copied into an array of the same size, and a null list leaves the
            // field null.
            List<SettingsTreeList> settings = JsonUtil.toList(JsonUtil.getArray(object, "settings"), SettingsTreeList.Converter.INSTANCE);
            result.settings = settings != null ? settings.toArray(new SettingsTreeList[settings.size()]) : null;
            return result;
        }

        @Override
        public JSONObject toJson(SettingsTree input) {
            if (input == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            JsonUtil.putArray(object, "settings", JsonUtil.toJsonArray(input.settings, SettingsTreeList.Converter.INSTANCE));
            return object;
        }
    }
}
