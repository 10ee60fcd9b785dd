package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_Play reply, with no accessors of its own.
 */
public class X_PlayResponse extends SoapResponse {

    public X_PlayResponse(SoapResponse source) {
        super(source);
    }
}
