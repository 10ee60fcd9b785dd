/*
 * Wraps the SOAP reply to a rear sound playback request, with no accessors.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_PlayRearSoundResponse extends SoapResponse {
    X_PlayRearSoundResponse(SoapResponse response) {
        super(response);
    }
}
