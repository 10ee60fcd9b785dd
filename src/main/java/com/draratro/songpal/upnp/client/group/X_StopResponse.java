package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_Stop reply, with no accessors of its own.
 */
public class X_StopResponse extends SoapResponse {

    public X_StopResponse(SoapResponse source) {
        super(source);
    }
}
