/*
 * Typed wrapper for an UpdateObject reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class UpdateObjectResponse extends SoapResponse {

    public UpdateObjectResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
