package com.draratro.snc.ad.loader.adnetwork;

/**
 * Factory class to create ad-network library loaders
 */
public final class AdNetworkLoaderFactory {
    /**
     * Shared instance; the class holds no other fields to vary.
     */
    public static final AdNetworkLoaderFactory INSTANCE = new AdNetworkLoaderFactory();
}
