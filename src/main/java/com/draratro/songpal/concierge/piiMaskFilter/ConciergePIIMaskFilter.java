package com.draratro.songpal.concierge.piiMaskFilter;

import com.draratro.songpal.util.SpLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Masks personal data in a device's state JSON before it is sent with a support request: a
 * network name (a key naming an SSID) and an IPv6 DNS server address are replaced by what their
 * filters make of them ("true" / "false" for a valid value, null when the device reported none).
 * Every other value is kept.
 */
public class ConciergePIIMaskFilter {

    private static final String logTag = ConciergePIIMaskFilter.class.getSimpleName();

    /**
     * Returns the masked JSON, or an empty string when the data is not JSON (then nothing of it
     * may be sent).
     */
    public static String getFilteredJsonData(String jsonData) {
        try {
            Object root = new org.json.JSONTokener(jsonData).nextValue();
            if (root instanceof JSONObject) {
                return mask((JSONObject) root).toString();
            } else if (root instanceof JSONArray) {
                return mask((JSONArray) root).toString();
            }
        } catch (JSONException | ClassCastException e) {
            SpLog.warn(logTag, "not JSON, nothing is sent");
        }
        return "";
    }

    private static JSONObject mask(JSONObject object) throws JSONException {
        List<String> keys = new ArrayList<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            keys.add(iterator.next());
        }
        for (String key : keys) {
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                mask((JSONObject) value);
            } else if (value instanceof JSONArray) {
                mask((JSONArray) value);
            } else if (value instanceof String) {
                String pair = JSONObject.quote(key) + ":" + JSONObject.quote((String) value);
                String lowerKey = key.toLowerCase(Locale.US);
                if (lowerKey.contains("ssid")) {
                    object.put(key, toJsonValue(SSIDFilter.getFilteredSsidData(pair)));
                } else if (lowerKey.contains("ipv6") && lowerKey.contains("dns")) {
                    object.put(key, toJsonValue(IpV6DNSFilter.getFilteredIpV6DnsData(pair)));
                }
            }
        }
        return object;
    }

    private static JSONArray mask(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                mask((JSONObject) value);
            } else if (value instanceof JSONArray) {
                mask((JSONArray) value);
            }
        }
        return array;
    }

    private static Object toJsonValue(String filtered) {
        return filtered == null ? JSONObject.NULL : filtered;
    }
}
