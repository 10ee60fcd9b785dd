package com.draratro.csx.bda.optingmanager;

/**
 * Callback for ActionLog Opting Manager function.
 *
 * If the request was successful, this class receives the acquired agreementInfo.
 */
public interface SDPGetAgreementInfoCallback extends SDPOptingManagerCallback {
    /**
     * Called when HTTP/Get agreement request has completed.
     *
     * @param requestResult Result of HTTP/Get agreement request.
     * @param agreementInfo Resource object.
     */
    void onResult(SDPAgreementCallbackResult requestResult, SDPAgreementInfo agreementInfo);
}
