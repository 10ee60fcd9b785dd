/*
 * Typed wrapper for the X_Exit reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_ExitResponse extends SoapResponse {

    public X_ExitResponse(SoapResponse source) {
        super(source);
    }
}
