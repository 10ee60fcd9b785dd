package com.draratro.csx.bda.optingmanager;

/**
 * Callback for opting manager.
 */
public interface SDPOptingManagerCallback {
}
