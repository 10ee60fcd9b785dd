package com.draratro.snc.ad.param.adnetwork;

/**
 * How SAM ads are loaded.
 */
public enum SAMLoadingMode {
    DEFAULT,
    PRELOAD
}
