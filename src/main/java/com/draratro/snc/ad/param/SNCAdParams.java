package com.draratro.snc.ad.param;

import com.draratro.snc.ad.loader.ISNCAdListener;

/**
 * What is requested: the placement and space of the ad, the listener that gets the answer and the
 * SDK settings. Setters return this so calls chain.
 */
public class SNCAdParams {

    private String placementId;

    private String spaceId;

    private ISNCAdListener listener;

    private SNCAdConfig sdkConfig;

    public SNCAdParams setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public SNCAdParams setSpaceId(String spaceId) {
        this.spaceId = spaceId;
        return this;
    }

    public SNCAdParams setListener(ISNCAdListener listener) {
        this.listener = listener;
        return this;
    }

    public SNCAdParams setSdkConfig(SNCAdConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
        return this;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public ISNCAdListener getListener() {
        return listener;
    }

    public SNCAdConfig getSdkConfig() {
        return sdkConfig;
    }
}
