/*
 * Typed wrapper for a Search reply; adds nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cds;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SearchResponse extends SoapResponse {

    public SearchResponse(SoapResponse soapResponse) {
        super(soapResponse);
    }
}
