package com.draratro.csx.bda.actionlog.auth;

import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;

/**
 * BdaAuthenticator implementation which uses API key.
 *
 */
public class CSXApiKeyAuthenticator implements BdaAuthenticator {

    private final String apiKey;

    /**
     * A constructor that receives raw api key.
     *
     * @param apiKey a string API Key to access BDA instance.
     */
    public CSXApiKeyAuthenticator(String apiKey) {
        // The key is checked with checkNotEmpty once here and stored unchanged.
        this.apiKey = CheckUtils.checkNotEmpty(apiKey, "APIKey");
    }

    /**
     * gets API Key that was passed on the constructor.
     *
     * @return the API key.
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * Final, and it differs from AbstractHttpAuthenticator's "Authorization", so API-key requests
     * use their own header.
     */
    @Override
    public final String getHeaderName() {
        return "X-CSX-APIKEY";
    }
}
