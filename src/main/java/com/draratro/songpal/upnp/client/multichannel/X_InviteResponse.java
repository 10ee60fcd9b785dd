/*
 * Wraps the SOAP reply to an invite request, adding no accessors.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_InviteResponse extends SoapResponse {
    X_InviteResponse(SoapResponse response) {
        super(response);
    }

}
