/*
 * Typed wrapper for the GetCurrentConnectionInfo reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.cms;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetCurrentConnectionInfoResponse extends SoapResponse {

    public GetCurrentConnectionInfoResponse(SoapResponse source) {
        super(source);
    }
}
