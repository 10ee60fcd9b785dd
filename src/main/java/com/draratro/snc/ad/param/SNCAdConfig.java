package com.draratro.snc.ad.param;

/**
 * The app's settings for the ad SDK: where the ad server is.
 */
public interface SNCAdConfig {

    /**
     * @return base URL of the ad server, for instance "http://127.0.0.1:8091"
     */
    String getServerUrl();
}
