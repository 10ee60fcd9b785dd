package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class keeps User-specific identifiers or attribute information for identifying users in multiple apps.
 * The value for the key attribute can be specified with String and Long types.
 * <p>
 * <li>{@link #putString(String, String)}
 * <li>{@link #putLong(String, long)}
 *
 */
public final class SDPMatchingInfo {

    private static final String logTag = SDPMatchingInfo.class.getSimpleName();

    /**
     * Matching information held as JSON.
     */
    private final JSONObject json;

    /**
     * Instantiates a new ActionLog matching info.
     */
    public SDPMatchingInfo() {
        this.json = new JSONObject();
    }

    /**
     * Instantiates a new Sdp matching info.
     *
     * @param copyFrom SDPMatchingInfo instance to copy from
     */
    public SDPMatchingInfo(SDPMatchingInfo copyFrom) {
        // Copies the top-level entries into a new JSONObject, so later puts on either instance do
        // not affect the other. A null source throws IllegalArgumentException.
        if (copyFrom == null) {
            OptingManagerLogger.getLogger().error(logTag, "copyFrom is null");
            throw new IllegalArgumentException("copyFrom is null");
        }

        this.json = new JSONObject();
        Iterator<String> keyIterator = copyFrom.json.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            try {
                this.json.put(key, copyFrom.json.get(key));
            } catch (JSONException e) {
                OptingManagerLogger.getLogger().error(logTag, "json error", e);
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Check whether the key is valid or not.
     * <p>
     * If the key is valid, do nothing.
     * If the key is invalid, throw IllegalArgumentException.
     *
     * @param key key to be validated
     */
    private void validateKey(String key) {
        if (StringUtils.isEmpty(key)) {
            OptingManagerLogger.getLogger().error(logTag, "key is null or empty");
            throw new IllegalArgumentException("key is null or empty");
        }
    }

    /**
     * Check whether the value is valid or not.
     * <p>
     * If the value is valid, do nothing.
     * If the value is invalid, throw IllegalArgumentException.
     *
     * @param value value to be validated
     */
    private void validateValue(String value) {
        if (StringUtils.isEmpty(value)) {
            OptingManagerLogger.getLogger().error(logTag, "value is null or empty");
            throw new IllegalArgumentException("value is null or empty");
        }
    }

    /**
     * Gets json object of this object.
     *
     * @return json object
     */
    JSONObject getJson() {
        // Returns the live object, not a copy; request bodies embed it directly.
        return this.json;
    }

    /**
     * Gets Long value for the specified key.
     *
     * @param key the key of target MatchingInfo
     * @return long. (If the value is not present, return null).
     */
    public Long getLong(String key) {

        this.validateKey(key);

        // A missing key, or a value that cannot be read as a long, yields null rather than an
        // exception; only an empty key throws.
        try {
            return this.json.getLong(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gets String value for the specified key.
     *
     * @param key the key of target MatchingInfo
     * @return String. (If the value is not present, return null).
     */
    public String getString(String key) {

        this.validateKey(key);

        // A missing key yields null; only an empty key throws.
        try {
            return this.json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Puts long value into the MatchingInfo.
     *
     * @param key   the key of target Matching Information.
     * @param value the value to put.
     */
    public void putLong(String key, long value) {
        // Any long is accepted. Putting an existing key replaces its value, even one stored as a
        // string.
        this.validateKey(key);

        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, "json error", e);
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Puts String value into the MatchingInfo.
     *
     * @param key   the key of target Matching Information.
     * @param value must not be empty, and must not be null.
     */
    public void putString(String key, String value) {
        this.validateKey(key);
        // Unlike putLong, the value is checked too: null or empty throws IllegalArgumentException.
        this.validateValue(value);

        try {
            this.json.put(key, value);
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, "json error", e);
            throw new IllegalArgumentException(e);
        }
    }
}
