/*
 * Wraps the SoapResponse from RcsClient's GetVolume action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetVolumeResponse extends SoapResponse
{
	public GetVolumeResponse(SoapResponse response) {
		super(response);
	}
}
