/*
 * Wraps the SoapResponse from RcsClient's SetVolumeDB action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetVolumeDBResponse extends SoapResponse
{
	public SetVolumeDBResponse(SoapResponse response) {
		super(response);
	}
}
