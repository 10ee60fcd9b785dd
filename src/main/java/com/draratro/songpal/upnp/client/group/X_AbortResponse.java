/*
 * Typed wrapper for the group X_Abort reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_AbortResponse extends SoapResponse {

    public X_AbortResponse(SoapResponse source) {
        super(source);
    }
}
