package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_SetGroupMute reply, with no accessors of its own.
 */
public class X_SetGroupMuteResponse extends SoapResponse {

    public X_SetGroupMuteResponse(SoapResponse source) {
        super(source);
    }
}
