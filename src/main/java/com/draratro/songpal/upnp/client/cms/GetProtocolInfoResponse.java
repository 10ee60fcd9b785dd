/*
 * Typed wrapper for the GetProtocolInfo reply that exposes its Sink argument by name.
 */
package com.draratro.songpal.upnp.client.cms;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetProtocolInfoResponse extends SoapResponse {

    public GetProtocolInfoResponse(SoapResponse source) {
        super(source);
    }

    public String getSink() {
        return arguments.get("Sink");
    }
}
