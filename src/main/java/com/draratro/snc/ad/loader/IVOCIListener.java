package com.draratro.snc.ad.loader;

import com.draratro.snc.ad.param.SNCAdResponseParams;
import com.draratro.snc.ad.param.VOCIErrorResponse;

/**
 * Interface of callback to receive VOCI response
 */
public interface IVOCIListener {
    /**
     * Response received successfully. <br/>
     */
    void onSuccess(SNCAdResponseParams responseParams);

    /**
     * Failed to retrieve. <br/>
     */
    void onError(VOCIErrorResponse vociErrorResponse);
}
