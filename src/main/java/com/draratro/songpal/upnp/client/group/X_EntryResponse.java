/*
 * Typed wrapper for the X_Entry reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_EntryResponse extends SoapResponse {

    public X_EntryResponse(SoapResponse source) {
        super(source);
    }
}
