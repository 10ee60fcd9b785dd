/*
 * Wraps the SoapResponse from RcsClient's GetMute action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetMuteResponse extends SoapResponse
{
	public GetMuteResponse(SoapResponse response) {
		super(response);
	}
}
