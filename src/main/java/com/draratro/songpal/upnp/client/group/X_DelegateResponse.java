/*
 * Typed wrapper for the X_Delegate reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_DelegateResponse extends SoapResponse {

    public X_DelegateResponse(SoapResponse source) {
        super(source);
    }
}
