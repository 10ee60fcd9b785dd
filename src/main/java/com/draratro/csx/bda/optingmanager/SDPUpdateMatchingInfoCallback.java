package com.draratro.csx.bda.optingmanager;

/**
 * Callback to receive the result of an SDPMatchingInfo update operation.
 *
 * @see SDPOptingManager
 */
public interface SDPUpdateMatchingInfoCallback extends SDPOptingManagerSimpleCallback {
}
