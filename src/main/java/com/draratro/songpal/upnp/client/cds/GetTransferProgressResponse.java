/*
 * Typed wrapper for a GetTransferProgress reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetTransferProgressResponse extends SoapResponse {

    public GetTransferProgressResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
