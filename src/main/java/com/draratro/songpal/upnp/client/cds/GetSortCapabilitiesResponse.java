/*
 * Typed wrapper for a GetSortCapabilities reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetSortCapabilitiesResponse extends SoapResponse {

    public GetSortCapabilitiesResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
