/*
 * Wraps the SoapResponse from RcsClient's GetVolumeDB action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetVolumeDBResponse extends SoapResponse
{
	public GetVolumeDBResponse(SoapResponse response) {
		super(response);
	}
}
