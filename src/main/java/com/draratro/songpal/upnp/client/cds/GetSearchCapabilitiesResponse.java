/*
 * Typed wrapper for a GetSearchCapabilities reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetSearchCapabilitiesResponse extends SoapResponse {

    public GetSearchCapabilitiesResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
