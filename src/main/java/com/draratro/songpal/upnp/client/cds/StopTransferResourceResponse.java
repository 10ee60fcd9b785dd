/*
 * Typed wrapper for a StopTransferResource reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class StopTransferResourceResponse extends SoapResponse {

    public StopTransferResourceResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
