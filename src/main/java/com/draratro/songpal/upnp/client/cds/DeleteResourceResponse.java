/*
 * Typed wrapper for a DeleteResource reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class DeleteResourceResponse extends SoapResponse {

    public DeleteResourceResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
