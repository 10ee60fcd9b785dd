/*
 * Converts agreement API responses into SDK objects. parseAgreementInfo reads a JSON body into
 * SDPAgreementInfo, using the private attribute and id parsers. toCallbackResult maps an HTTP
 * status code and request method to a callback result. Parse failures are logged and returned as
 * null rather than thrown, so callers must check for null.
 */
package com.draratro.csx.bda.optingmanager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OptingManagerWebApiResponseUtil {
    private static final String logTag = OptingManagerWebApiResponseUtil.class.getSimpleName();

    public static SDPAgreementInfo parseAgreementInfo(String responseBody) {
        // Example.
        // {
        // "agreement": {
        // "is_agreed" : true,
        // "requested_at" : 1521108472353
        // },
        // "attributes": {},
        // "ids": {
        // "uid": "user_id"
        // }
        // }

        if (responseBody == null) {
            // A null body gives null without any log entry.
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            // agreement, is_agreed, requested_at and ids are required. If any is missing or has
            // the wrong type, a JSONException is thrown and the method returns null.
            JSONObject agreementObj = jsonObject.getJSONObject("agreement");

            boolean isAgreed = agreementObj.getBoolean("is_agreed");
            long requestedAt = agreementObj.getLong("requested_at");

            // attributes stays null when the key is absent, while an empty attributes object
            // becomes an empty map.
            Map<String, String> attributes = null;
            if (jsonObject.has("attributes")) {
                JSONObject attrJson = jsonObject.getJSONObject("attributes");
                attributes = parseAttributes(attrJson);
                // Any bad attribute value rejects the whole response, not just that entry.
                if (attributes == null) {
                    return null;
                }
            }

            JSONObject idsJson = jsonObject.getJSONObject("ids");
            SDPMatchingInfo matchingInfo = parseMatchingInfo(idsJson);
            if (matchingInfo == null) {
                return null;
            }

            return new SDPAgreementInfo(isAgreed, requestedAt, attributes, matchingInfo);
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, "response body is broken", e);
        } catch (IllegalArgumentException e) {
            OptingManagerLogger.getLogger().error(logTag, "response body is broken", e);
        }
        return null;
    }

    /**
     * Copies each string value under its key and stores a JSON null as a null map entry. A number,
     * boolean or nested object rejects the whole map.
     */
    private static Map<String, String> parseAttributes(JSONObject attrJson) {
        if (attrJson == null) {
            return null;
        }

        Map<String, String> attributes = new HashMap<>();

        Iterator<String> keyIterator = attrJson.keys();
        while (keyIterator.hasNext()) {
            String hashedKey = keyIterator.next();
            Object value;
            try {
                value = attrJson.get(hashedKey);
            } catch (JSONException e) {
                OptingManagerLogger.getLogger().error(logTag, "json error at Attributes", e);
                return null;
            }

            if (value instanceof String) {
                attributes.put(hashedKey, (String) value);
            } else if (JSONObject.NULL != value) {
                OptingManagerLogger.getLogger()
                        .error(logTag, "Attributes is broken(value is not String)");
                return null;
            } else { // if value is json's null value
                attributes.put(hashedKey, null);
            }

        }

        return attributes;
    }

    /**
     * Worked cases: 404 on GET or PATCH gives NOT_FOUND, but 404 on POST gives FAILURE. 401 and
     * 403 both give UNAUTHORIZED. Any other code, including 201 or 500, gives FAILURE.
     */
    public static SDPAgreementCallbackResult toCallbackResult(int statusCode, String method) {
        SDPAgreementCallbackResult callbackResult;
        switch (statusCode) {
            case 200:
                callbackResult = SDPAgreementCallbackResult.SUCCESS;
                break;
            case 404:
                // The method string is matched case-sensitively, so "get" would not be treated as
                // GET.
                if ("GET".equals(method) ||
                        "PATCH".equals(method)) {
                    callbackResult = SDPAgreementCallbackResult.NOT_FOUND;
                } else {
                    callbackResult = SDPAgreementCallbackResult.FAILURE;
                }
                break;
            case 401:
            case 403:
                callbackResult = SDPAgreementCallbackResult.UNAUTHORIZED;
                break;
            default:
                callbackResult = SDPAgreementCallbackResult.FAILURE;
                break;
        }
        OptingManagerLogger.getLogger().debug(logTag, "statusCode: " + statusCode);
        return callbackResult;
    }

    /**
     * Builds matching info from the ids object one key at a time, and returns null on the first
     * value it cannot store.
     */
    private static SDPMatchingInfo parseMatchingInfo(JSONObject idsJson) {
//        { "uid": "user_id", "lid": 1521108472353 }

        if (idsJson == null) {
            return null;
        }

        SDPMatchingInfo matchingInfo = new SDPMatchingInfo();

        Iterator<String> keyIterator = idsJson.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();

            try {
                Object value = idsJson.get(key);

                // A string id goes through putString, which rejects an empty string with an
                // IllegalArgumentException. That exception is not caught here and reaches
                // parseAgreementInfo, which returns null.
                if (value instanceof String) {
                    matchingInfo.putString(key, (String) value);
                } else if (value instanceof Long) {
                    // Whole numbers are stored as long whether the JSON parser produced a Long or
                    // an Integer, so {"lid": 5} is stored as 5L.
                    matchingInfo.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    // jsonobject.get() return Integer at small number
                    matchingInfo.putLong(key, (Integer) value);
                } else {
                    // Doubles, booleans, nested objects and JSON null all land here and reject the
                    // whole ids object.
                    OptingManagerLogger.getLogger().error(logTag, "object type error");
                    return null;
                }
            } catch (JSONException e) {
                OptingManagerLogger.getLogger().error(logTag, "json error at MatchingInfo", e);
                return null;
            }
        }
        return matchingInfo;
    }
}
