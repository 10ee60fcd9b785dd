package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

/**
 * Typed wrapper for the X_Leave reply, with no accessors of its own.
 */
public class X_LeaveResponse extends SoapResponse {

    public X_LeaveResponse(SoapResponse source) {
        super(source);
    }
}
