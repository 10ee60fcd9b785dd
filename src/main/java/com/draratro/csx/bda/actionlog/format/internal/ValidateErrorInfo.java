/*
 * Describes one validation error as an immutable key, short code and readable message. Each static
 * factory builds one kind of error with a fixed code and takes bounds and values as strings that
 * are already formatted. under rebuilds an error with a prefixed key when it is lifted into a
 * parent part, and toJson writes the three fields as one JSON object.
 */
package com.draratro.csx.bda.actionlog.format.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One validation error of an action log field: the key it names, a short code and a message.
 */
public final class ValidateErrorInfo {

    private final String key;

    private final String code;

    private final String message;

    /**
     * Private, so errors come only from the factories below, each of which ties one code to one
     * message form.
     */
    private ValidateErrorInfo(String key, String code, String message) {
        this.key = key;
        this.code = code;
        this.message = message;
    }

    public static ValidateErrorInfo undefinedKey(String key) {
        return new ValidateErrorInfo(key, "undefinedKey", "\"" + key + "\" is not a defined key");
    }

    public static ValidateErrorInfo requiredValueMissing(String key) {
        return new ValidateErrorInfo(key, "required", "\"" + key + "\" is required");
    }

    /**
     * Example: typeMismatch("lineNumber", "String", "Integer") gives the code typeMismatch and the
     * message "lineNumber" is String, expected Integer.
     */
    public static ValidateErrorInfo typeMismatch(String key, String actual, String expected) {
        return new ValidateErrorInfo(key, "typeMismatch",
                "\"" + key + "\" is " + actual + ", expected " + expected);
    }

    /**
     * The message puts the value before the bound: belowMinValue("lineNumber", "0", "-1") reads
     * "lineNumber" -1 is below 0.
     */
    public static ValidateErrorInfo belowMinValue(String key, String min, String value) {
        return new ValidateErrorInfo(key, "minValue", "\"" + key + "\" " + value + " is below " + min);
    }

    public static ValidateErrorInfo aboveMaxValue(String key, String max, String value) {
        return new ValidateErrorInfo(key, "maxValue", "\"" + key + "\" " + value + " is above " + max);
    }

    public static ValidateErrorInfo patternMismatch(String key, String pattern, String value) {
        return new ValidateErrorInfo(key, "pattern", "\"" + key + "\" \"" + value + "\" does not match " + pattern);
    }

    public static ValidateErrorInfo invalidPattern(String key, String reason) {
        return new ValidateErrorInfo(key, "invalidPattern", "\"" + key + "\" has an invalid pattern: " + reason);
    }

    /**
     * The whole value is quoted in the message, so a stack trace of 65537 characters produces a
     * message at least that long.
     */
    public static ValidateErrorInfo tooLong(String key, String value, int length, int maxLength) {
        return new ValidateErrorInfo(key, "maxLength",
                "\"" + key + "\" \"" + value + "\" has " + length + " characters, more than " + maxLength);
    }

    public static ValidateErrorInfo tooShort(String key, String value, int length, int minLength) {
        return new ValidateErrorInfo(key, "minLength",
                "\"" + key + "\" \"" + value + "\" has " + length + " characters, fewer than " + minLength);
    }

    public static ValidateErrorInfo tooFewElements(String key, int minCount, int count) {
        return new ValidateErrorInfo(key, "minCount", "\"" + key + "\" has " + count + " elements, fewer than " + minCount);
    }

    public static ValidateErrorInfo tooManyElements(String key, int maxCount, int count) {
        return new ValidateErrorInfo(key, "maxCount", "\"" + key + "\" has " + count + " elements, more than " + maxCount);
    }

    /**
     * The same error as seen from the part that holds the erroneous one under parentKey.
     */
    public ValidateErrorInfo under(String parentKey) {
        // Only the key changes; code and message stay, so the message still quotes the inner key.
        // Prefixes are added outward: "message" under "info" becomes "info.message", and that
        // under "contents" becomes "contents.info.message".
        return new ValidateErrorInfo(parentKey + "." + key, code, message);
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject toJson() throws JSONException {
        // JSONException is declared because JSONObject.put, called three times in the chain,
        // declares it.
        return new JSONObject().put("key", key).put("code", code).put("message", message);
    }
}
