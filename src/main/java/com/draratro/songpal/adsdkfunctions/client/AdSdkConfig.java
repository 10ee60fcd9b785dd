package com.draratro.songpal.adsdkfunctions.client;

import com.draratro.snc.ad.param.SNCAdConfig;

/**
 * The app's settings for the ad SDK. The ad server is named by the setting (system property)
 * "songpal.ad.server", read at each request; without it the server on this machine is used.
 */
final class AdSdkConfig implements SNCAdConfig {

    static final String KEY_AD_SERVER = "songpal.ad.server";

    private static final String DEFAULT_AD_SERVER = "http://127.0.0.1:8091";

    static final AdSdkConfig SDK_CONFIG = new AdSdkConfig();

    private AdSdkConfig() {
    }

    @Override
    public String getServerUrl() {
        return System.getProperty(KEY_AD_SERVER, DEFAULT_AD_SERVER);
    }
}
