/*
 * Typed wrapper for a CreateObject reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class CreateObjectResponse extends SoapResponse {

    public CreateObjectResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
