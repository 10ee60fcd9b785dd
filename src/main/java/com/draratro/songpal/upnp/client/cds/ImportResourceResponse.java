/*
 * Typed wrapper for an ImportResource reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class ImportResourceResponse extends SoapResponse {

    public ImportResourceResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
