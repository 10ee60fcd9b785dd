/*
 * Typed wrapper for the GetCurrentConnectionIDs reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cms;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetCurrentConnectionIDsResponse extends SoapResponse {

    public GetCurrentConnectionIDsResponse(SoapResponse source) {
        super(source);
    }
}
