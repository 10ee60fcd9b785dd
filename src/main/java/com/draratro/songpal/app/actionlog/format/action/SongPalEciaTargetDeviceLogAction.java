/*
 * Turns a JSON string into a holder dictionary and stores it, with an optional event id, on an
 * abstract log action. setHolder is the entry point: parseHolder reads the top-level fields,
 * parseLogs builds one entry per object in the logs array, and parseString and parseLong read
 * single fields through JsonUtils. Parse failures become null values or skipped entries, never
 * exceptions, so a bad input leaves the holder key set to null. The class declares no
 * getActionTypeId, and its constructor is protected, so it is used only through subclasses.
 */
package com.draratro.songpal.app.actionlog.format.action;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.CSXActionLogField;
import com.draratro.csx.bda.actionlog.internal.util.JsonUtils;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.EciaTargetDeviceHolderDictionary;
import com.draratro.songpal.app.actionlog.format.serviceinfo.dictionary.EciaTargetDeviceLogDictionary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SongPalEciaTargetDeviceLogAction extends ActionLog.Action<SongPalEciaTargetDeviceLogAction> {
    private static final CSXActionLogField.Restriction[] restrictions = {
            new CSXActionLogField.RestrictionDictionary(Key.holder, true),
            new CSXActionLogField.RestrictionString(Key.eventId, false, null, 1, 128)
    };

    protected SongPalEciaTargetDeviceLogAction() {
        super(restrictions);
    }

    /**
     * Returns null for null input or for text that new JSONObject rejects. Otherwise every field
     * is read independently, so {"did":"x"} yields a dictionary with deviceId x and all other
     * fields left to what parseString and parseLogs return when their key is absent.
     */
    private EciaTargetDeviceHolderDictionary parseHolder(String jsonString) {
        if (jsonString == null) {
            return null;
        }

        final JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }

        EciaTargetDeviceHolderDictionary dictionary = new EciaTargetDeviceHolderDictionary();
        dictionary.setVersion(parseString(json, "v"));
        dictionary.setDeviceId(parseString(json, "did"));
        dictionary.setModel(parseString(json, "m"));
        dictionary.setFirmwareVersion(parseString(json, "fwv"));
        dictionary.setR1(parseString(json, "r1"));
        dictionary.setR2(parseString(json, "r2"));
        // Logs are parsed last and may be null while the string fields are set.
        dictionary.setLogs(parseLogs(json));
        return dictionary;
    }

    private List<EciaTargetDeviceLogDictionary> parseLogs(JSONObject json) {
        final JSONArray logs;
        try {
            // getJSONArray throws when logs is missing or is not an array, and that case returns
            // null rather than an empty list; an empty array gives an empty list.
            logs = json.getJSONArray("logs");
        } catch (JSONException e) {
            return null;
        }

        List<EciaTargetDeviceLogDictionary> dictionaries = new ArrayList<>();
        for (int i = 0, size = logs.length(); i < size; ++i) {
            final JSONObject log;
            try {
                log = logs.getJSONObject(i);
            } catch (JSONException e) {
                // Elements that are not JSON objects are dropped, so
                // [{"key":"a","val":"b","ts":5}, 3] yields a single entry with key a, value b and
                // timestamp 5.
                continue;
            }
            EciaTargetDeviceLogDictionary logDictionary = new EciaTargetDeviceLogDictionary();
            logDictionary.setKey(parseString(log, "key"));
            logDictionary.setValue(parseString(log, "val"));
            // The timestamp is a boxed Long, so it can stay null for an entry that has no usable
            // ts.
            logDictionary.setTimestamp(parseLong(log, "ts"));
            dictionaries.add(logDictionary);
        }
        return dictionaries;
    }

    private Long parseLong(JSONObject json, String key) {
        // Both readers pass null as the last argument, so what comes back for an absent key
        // depends on JsonUtils.
        return JsonUtils.optLong(key, json, null);
    }

    private String parseString(JSONObject json, String key) {
        return JsonUtils.optString(key, json, null);
    }

    /**
     * Protected and returns void, so unlike setHolder it can be called only from subclasses or
     * this package and cannot be chained.
     */
    protected void setEventId(String eventId) {
        setString(Key.eventId, eventId);
    }

    /**
     * Returns this even when parsing fails, so a caller cannot tell from the result whether the
     * holder was read.
     */
    public SongPalEciaTargetDeviceLogAction setHolder(String holder) {
        EciaTargetDeviceHolderDictionary dictionary = parseHolder(holder);
        // Passes the key's string from getKeyName(), not the Key itself, unlike the K calls. A null from
        // parseHolder is passed on as is.
        setDictionary(Key.holder.getKeyName(), dictionary);
        return this;
    }

    private enum Key implements CSXActionLogField.Key {
        holder,
        eventId;

        @Override
        public String getKeyName() {
            return name();
        }
    }
}
