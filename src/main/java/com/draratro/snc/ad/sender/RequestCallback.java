package com.draratro.snc.ad.sender;

import com.draratro.snc.ad.param.SNCAdErrorResponse;

/**
 * Status callback of the HTTP request.
 */
public interface RequestCallback {

    /**
     * success
     * @param type                  type
     */
    void onSuccess(RequestCallbackType type);

    /**
     * error
     * @param type                  type
     * @param error                 error
     */
    void onError(RequestCallbackType type, SNCAdErrorResponse error);
}
