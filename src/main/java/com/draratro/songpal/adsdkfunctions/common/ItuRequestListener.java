/*
 * Callback pair reporting a request's outcome or its error.
 */
package com.draratro.songpal.adsdkfunctions.common;

public interface ItuRequestListener {
    void onResponse(boolean result, boolean itemLoaded);
    void onRequestError(AdRequestError error);
}
