/*
 * Wraps the SoapResponse from RcsClient's SetMute action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetMuteResponse extends SoapResponse
{
	public SetMuteResponse(SoapResponse response) {
		super(response);
	}
}
