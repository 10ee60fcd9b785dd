/*
 * Typed wrapper for an ExportResource reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class ExportResourceResponse extends SoapResponse {

    public ExportResourceResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
