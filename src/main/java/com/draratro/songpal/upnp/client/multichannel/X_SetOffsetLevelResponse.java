/*
 * Wraps the SOAP reply to a level offset change, adding no accessors.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_SetOffsetLevelResponse extends SoapResponse {
    X_SetOffsetLevelResponse(SoapResponse response) {
        super(response);
    }
}
