/*
 * Callback for replies with no data: onSuccess, or onError from CallbackHandler.
 */
package com.draratro.mexi.webapi;

public interface EmptyCallback extends CallbackHandler {
    void onSuccess();
}
