package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_Invite reply, with no accessors of its own.
 */
public class X_InviteResponse extends SoapResponse {

    public X_InviteResponse(SoapResponse source) {
        super(source);
    }
}
