/*
 * Wraps the SOAP reply to a group start request, adding no accessors.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_StartResponse extends SoapResponse {
    X_StartResponse(SoapResponse response) {
        super(response);
    }
}
