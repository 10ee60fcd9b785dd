package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_SetGroupName reply, with no accessors of its own.
 */
public class X_SetGroupNameResponse extends SoapResponse {

    public X_SetGroupNameResponse(SoapResponse source) {
        super(source);
    }
}
