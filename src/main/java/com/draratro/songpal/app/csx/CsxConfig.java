package com.draratro.songpal.app.csx;

/**
 * The configuration shared by the action logger, the opting manager and the enclave client.
 * The API key for the log service is not in the project's files: like the logger's tenant id
 * ("YOUR_SERVICE_ID"), it is a placeholder to be replaced with the key the service issues.
 */
public final class CsxConfig {

    private static final String API_KEY = "YOUR_API_KEY";

    private CsxConfig() {
    }

    public static String getKey() {
        return API_KEY;
    }
}
