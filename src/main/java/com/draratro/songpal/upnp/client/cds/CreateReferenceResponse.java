/*
 * Typed wrapper for a CreateReference reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class CreateReferenceResponse extends SoapResponse {

    public CreateReferenceResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
