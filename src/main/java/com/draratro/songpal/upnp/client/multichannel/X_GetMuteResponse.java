/*
 * Wraps the mute query reply but exposes no mute-specific accessors.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_GetMuteResponse extends SoapResponse {
    X_GetMuteResponse(SoapResponse response) {
        super(response);
    }
}
