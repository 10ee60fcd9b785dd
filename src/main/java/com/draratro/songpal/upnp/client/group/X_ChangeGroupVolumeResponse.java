/*
 * Typed wrapper for the X_ChangeGroupVolume reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_ChangeGroupVolumeResponse extends SoapResponse {

    public X_ChangeGroupVolumeResponse(SoapResponse source) {
        super(source);
    }
}
