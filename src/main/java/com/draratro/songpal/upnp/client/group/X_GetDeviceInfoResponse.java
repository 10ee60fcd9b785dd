/*
 * Typed wrapper for the X_GetDeviceInfo reply, adding nothing beyond SoapResponse.
 */
package com.draratro.songpal.upnp.client.group;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_GetDeviceInfoResponse extends SoapResponse {

    public X_GetDeviceInfoResponse(SoapResponse source) {
        super(source);
    }
}
