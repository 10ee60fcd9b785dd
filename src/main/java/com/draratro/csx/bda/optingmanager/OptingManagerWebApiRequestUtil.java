package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OptingManagerWebApiRequestUtil {
    private static final String logTag = OptingManagerWebApiRequestUtil.class.getSimpleName();

    /**
     * Build agreement json.
     *
     * @param isAgreed      true when agreed.
     * @param agreementTime Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @return json object
     * @throws JSONException JSONException
     */
    private static JSONObject buildAgreementJson(boolean isAgreed, long agreementTime)
            throws JSONException {
        // Produces {"is_agreed": true, "requested_at": 1521108472353} for an agreement made at
        // that millisecond time.
        JSONObject agreementJson = new JSONObject();
        agreementJson.put("is_agreed", isAgreed)
                .put("requested_at", agreementTime);
        return agreementJson;
    }

    /**
     * Build attributes json object.
     *
     * @param attributes Things you want to agree (the attribute information of the user is required)
     * @return json object
     * @throws JSONException JSONException
     */
    public static JSONObject buildAttributesJson(Map<String, String> attributes)
            throws JSONException {
        // Null means "no attributes" and is returned as null; an empty map gives {}.
        if (attributes == null) {
            return null;
        }

        JSONObject attributesJson = new JSONObject();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            // Throws IllegalArgumentException, not JSONException, on a null or empty key or value,
            // so one bad entry rejects the whole map.
            if (StringUtils.isEmpty(entry.getKey())) {
                OptingManagerLogger.getLogger().error(logTag, "Attributes has null or empty key");
                throw new IllegalArgumentException("Attributes has null or empty key");
            }
            if (StringUtils.isEmpty(entry.getValue())) {
                OptingManagerLogger.getLogger().error(logTag, "Attributes has null or empty value");
                throw new IllegalArgumentException("Attributes has null or empty value");
            }
            attributesJson.put(entry.getKey(), entry.getValue());
        }
        return attributesJson;
    }

    /**
     * Build request body for UPDATE matching information.
     *
     * @param attributesJson Things you want to agree (the attribute information of the user is required)
     * @param matchingInfo   A user-specific identifier or attribute for identifying users in multiple Apps
     * @return request body as String
     */
    public static String buildUpdateBody(JSONObject attributesJson,
                                         SDPMatchingInfo matchingInfo) {
        JSONObject bodyObject = new JSONObject();
        try {
            // The "attributes" key is always present, and is empty when none were given.
            if (attributesJson == null) {
                bodyObject.put("attributes", new JSONObject());
            } else {
                bodyObject.put("attributes", attributesJson);
            }

            bodyObject.put("ids", getIdsJson(matchingInfo));
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, "json encode error", e);
            // Callers receive null instead of an exception when encoding fails.
            return null;
        }
        return bodyObject.toString();
    }

    /**
     * Get ids json object.
     *
     * @param matchingInfo A user-specific identifier or attribute for identifying users in multiple Apps
     * @return json object
     */
    private static JSONObject getIdsJson(SDPMatchingInfo matchingInfo) {
        // Null matching info sends "ids": {}; otherwise the instance's own JSONObject is embedded,
        // not a copy.
        if (matchingInfo == null) {
            return new JSONObject();
        } else {
            return matchingInfo.getJson();
        }
    }

    /**
     * Build request body for registering agreement.
     *
     * @param isAgreed       true when agreed.
     * @param agreementTime  Requested date time of HTTP/Register/Update agreement.(millisecond)
     * @param attributesJson Things you want to agree (the attribute information of the user is required)
     * @param matchingInfo   A user-specific identifier or attribute for identifying users in multiple Apps
     * @return request body as String
     */
    public static String buildRegisterBody(
            boolean isAgreed,
            long agreementTime,
            JSONObject attributesJson,
            SDPMatchingInfo matchingInfo) {
        JSONObject bodyObject = new JSONObject();
        try {
            // Body shape: {"agreement": {"is_agreed", "requested_at"}, "attributes": {...}, "ids":
            // {...}}.
            bodyObject.put("agreement",
                    buildAgreementJson(isAgreed, agreementTime));
            if (attributesJson == null) {
                bodyObject.put("attributes", new JSONObject());
            } else {
                bodyObject.put("attributes", attributesJson);
            }
            bodyObject.put("ids", getIdsJson(matchingInfo));
        } catch (JSONException e) {
            OptingManagerLogger.getLogger().error(logTag, "json encode error", e);
            return null;
        }
        return bodyObject.toString();
    }

    /**
     * Build request path of opting agreement API.
     *
     * @param baseServiceId Identifier of service.
     * @param serviceName   Name of service.
     * @param uniqueId      User identifier.
     * @param appId         Identifier of app.
     * @param authenticator Auth info.
     * @return request path
     */
    public static String buildRequestPath(String baseServiceId, String serviceName,
                                          String uniqueId, String appId,
                                          BdaAuthenticator authenticator) {
        StringBuilder sb = new StringBuilder();
        // Example: baseServiceId "svc", serviceName "news", uniqueId "u1" and an API-key
        // authenticator give "v1/svc_news/<64 hex digits of SHA-256 of appId>/u1/ak_agreements".
        // serviceName must not be null; an empty one adds no suffix.
        sb.append("v1").append("/").append(baseServiceId);
        if (!serviceName.isEmpty()) {
            sb.append("_" + serviceName);
        }
        sb.append("/").append(hashSha256(appId)).append("/")
                .append(uniqueId);

        // API-key authentication uses the ak_agreements resource, matching the key header added in
        // buildHeaders().
        if (authenticator instanceof CSXApiKeyAuthenticator) {
            sb.append("/").append("ak_agreements");
        } else {
            sb.append("/").append("agreements");
        }

        return sb.toString();
    }

    private static String hashSha256(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Hashed over the UTF-8 bytes, so the same appId gives the same path segment on every
            // device.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(text.getBytes(Charset.forName("UTF-8")));
            byte[] hash = digest.digest();

            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // & 0xff turns the signed byte into 0-255, so each byte becomes two lowercase hex
                // digits: -1 becomes "ff" and 5 becomes "05". 32 bytes give 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            OptingManagerLogger.getLogger().error(logTag, "hash algorithm error", e);
        }
        return null;
    }
}
