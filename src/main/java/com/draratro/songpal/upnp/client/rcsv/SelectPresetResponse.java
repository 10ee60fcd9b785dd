/*
 * Wraps the SoapResponse from RcsClient's SelectPreset action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SelectPresetResponse extends SoapResponse
{
	public SelectPresetResponse(SoapResponse response) {
		super(response);
	}
}
