/*
 * Holds a surround mode and status and converts them to and from JSON through a shared Converter.
 * WirelessSurroundInfoHandler receives instances of this class.
 */
package com.draratro.scalar.webapi.service.audio.v1_0.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class WirelessSurroundInfo
{
    public String mode;
    public String status;

    public static class Converter implements JsonConverter<WirelessSurroundInfo>
    {
        public static final Converter INSTANCE;

        @Override
        public WirelessSurroundInfo fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            WirelessSurroundInfo s = new WirelessSurroundInfo();
            // mode is read with getString and no fallback, while status falls back to null, so a
            // parsed object may have a null status but is expected to carry a mode.
            s.mode = JsonUtil.getString(object, "mode");
            s.status = JsonUtil.optString(object, "status", null);
            return s;
        }

        @Override
        public JSONObject toJson(WirelessSurroundInfo s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // The writes mirror the reads: putString for mode and putOptString for status.
            JsonUtil.putString(object, "mode", s.mode);
            JsonUtil.putOptString(object, "status", s.status);
            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
