package com.draratro.songpal.tandemfamily.capabilitystore;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */ final class CapabilityJsonizerPlane {

    private static final String logTag = CapabilityJsonizerPlane.class.getSimpleName();

    /**
     * Create an encoded capability list from JSON-format string.
     * @param jsonizedString JSON-format string that was output by {@link #toJson(java.util.List)}.
     * @return If a failure has occurred (especially, it occurred JSONException),
     * this method returns null; otherwise data is returned.
     */
    /* package */ List<EncodedCapabilityContainer> fromJson(final String jsonizedString) {
        final List<EncodedCapabilityContainer> result = new ArrayList<>();

        try {
            // Expects an array of objects, each with "encodedPayload" and "type". A missing or
            // mistyped key throws, and then the whole list is discarded rather than returned in
            // part.
            final JSONArray root = new JSONArray(jsonizedString);

            for (int i = 0; i < root.length(); i++) {
                final JSONObject jsonObject = root.getJSONObject(i);
                final String encodedCapabilityString = jsonObject.getString("encodedPayload");
                final int type = jsonObject.getInt("type");

                result.add(new EncodedCapabilityContainer(type, encodedCapabilityString));
            }

        } catch (JSONException e) {
            SpLog.info(logTag, "* JSONException occurred !", e);
            return null;
        }

        return result;
    }

    /**
     * Convert an encoded capability list to a JSON-format string.
     * @param encodedCapabilities List of encoded capability.
     * @return Converted JSON-format string.
     * If a JSONException occurred, this method returns null.
     */
    /* package */ String toJson(final List<EncodedCapabilityContainer> encodedCapabilities) {
        final JSONArray root = new JSONArray();

        for (final EncodedCapabilityContainer container : encodedCapabilities) {
            try {
                final JSONObject object = new JSONObject();
                object.put("encodedPayload", container.capabilities);
                // The counter field is written as "type". It is the first constructor argument,
                // which fromJson fills from "type", and the accessor stores the command code in
                // it.
                object.put("type", container.counter);
                root.put(object);

            } catch (final JSONException e) {
                SpLog.info(logTag, "* JSONException occurred !", e);
                // One failing entry makes the whole result null.
                return null;
            }
        }

        return root.toString();
    }

}
