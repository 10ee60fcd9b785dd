package com.draratro.csx.bda.optingmanager;

/**
 * Callback to receive the results of agreement processing by OptingManager.
 */
public interface SDPOptingManagerSimpleCallback extends SDPOptingManagerCallback {

    /**
     * Receives the processing result.
     *
     * @param result The processing result.
     */
    void onResult(SDPAgreementCallbackResult result);
}
