package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_Start reply, with no accessors of its own.
 */
public class X_StartResponse extends SoapResponse {

    public X_StartResponse(SoapResponse source) {
        super(source);
    }
}
