/*
 * Typed wrapper for a GetSystemUpdateID reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetSystemUpdateIDResponse extends SoapResponse {

    public GetSystemUpdateIDResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
