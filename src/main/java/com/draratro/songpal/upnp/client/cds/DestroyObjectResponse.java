/*
 * Typed wrapper for a DestroyObject reply; adds no accessors beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class DestroyObjectResponse extends SoapResponse {

    public DestroyObjectResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
