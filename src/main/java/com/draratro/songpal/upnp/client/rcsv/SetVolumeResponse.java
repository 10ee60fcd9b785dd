/*
 * Wraps the SoapResponse from RcsClient's SetVolume action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetVolumeResponse extends SoapResponse
{
	public SetVolumeResponse(SoapResponse response) {
		super(response);
	}
}
