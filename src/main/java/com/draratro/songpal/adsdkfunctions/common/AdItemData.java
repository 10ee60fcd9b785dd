/*
 * Holds one ad item's ID, label, content type, changeable read and enabled flags, and an
 * expected-answer map parsed once in the constructor from a JSON string. Parsing turns each
 * top-level JSON key into a list of strings. isMatchExpAns then checks caller-supplied answers
 * against that map, question by question.
 */
package com.draratro.songpal.adsdkfunctions.common;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItemData {
    private static final String TAG = AdItemData.class.getSimpleName();
    private final String itemId;
    /**
     * Read and enabled are the only fields that can change after construction.
     */
    private boolean read;
    private boolean enabled;
    private final String label;
    private final AdMetaDataType metaDataType;
    /**
     * Maps each question key to its accepted answer values. It is null when the JSON string was
     * null or unparseable, or when any value was not an array.
     */
    private final Map<String, List<String>> expAnsMap;

    public AdItemData(String id, boolean read, boolean enabled, String label, AdMetaDataType type, String expAnsStr) {
        itemId = id;
        this.read = read;
        this.enabled = enabled;
        this.label = label;
        metaDataType = type;
        expAnsMap = parseExpAnsMap(expAnsStr);
    }

    /**
     * Returns null rather than an empty map on any failure, which makes isMatchExpAns return
     * false. Example: {"q1":["a","b"]} becomes q1 -> [a, b], while {"q1":"a"} makes getJSONArray
     * throw and yields null.
     */
    private Map<String, List<String>> parseExpAnsMap(String jsonStr) {
        if (jsonStr == null) {
            return null;
        }

        JSONObject object = toJsonObject(jsonStr);
        if (object == null) {
            return null;
        }

        Map<String, List<String>> map = new HashMap<>();
        try {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toStringList(object.getJSONArray(key)));
            }
            return map;
        } catch (JSONException e) {
            SpLog.error(TAG, "JSON construction failed! jsonStr: " + object);
            return null;
        }
    }

    private JSONObject toJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            // Malformed JSON is printed and reported as null, which parseExpAnsMap passes on.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Elements for which getString throws are skipped, so the list can be shorter than the array.
     */
    private List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public AdMetaDataType getMetaDataType() {
        return metaDataType;
    }

    public String getLabel() {
        return label;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * True only if every expected question shares at least one value with ansMap. Keys present
     * only in ansMap are ignored. An empty or missing expected map never matches. Example:
     * expected {"q1":["a","b"]} against answers {"q1":["b","c"]} keeps ["b"], so the result is
     * true.
     */
    public boolean isMatchExpAns(Map<String, ? extends List<String>> ansMap) {
        SpLog.debug(TAG, "isMatchExpAns()");
        // This guard runs before the loop because an empty expected map would otherwise pass the
        // loop vacuously and return true.
        if (expAnsMap == null || expAnsMap.size() == 0) {
            return false;
        }

        SpLog.debug(TAG, "ansMap=" + ansMap + ", expAnsMap=" + expAnsMap);

        for (String q : expAnsMap.keySet()) {
            List<String> qExpAnsValues = expAnsMap.get(q);
            List<String> qAnsValues = ansMap.get(q);
            SpLog.debug(TAG, "check q=" + q + ", qAnsValues=" + qAnsValues + ", qExpAnsValues=" + qExpAnsValues);
            // A question the caller did not answer fails the whole match at once.
            if (qAnsValues == null || qExpAnsValues == null) {
                SpLog.error(TAG, "invalid ans/expAns values!! ");
                return false;
            }

            // Intersect on a copy so the stored expected answers stay intact
            List<String> intersection = new ArrayList<>(qExpAnsValues);
            // Only emptiness is checked afterwards, so duplicate values kept by retainAll make no
            // difference.
            intersection.retainAll(qAnsValues);
            SpLog.debug(TAG, "Intersection = " + intersection);
            if (intersection.isEmpty()) return false;
        }
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getRead() {
        return read;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setRead(boolean b) {
        read = b;
    }

}
