/*
 * Wraps the SoapResponse from RcsClient's ListPresets action as its own type.
 */
package com.draratro.songpal.upnp.client.rcsv;

import com.draratro.songpal.upnp.client.SoapResponse;

public class ListPresetsResponse extends SoapResponse
{
	public ListPresetsResponse(SoapResponse response) {
		super(response);
	}
}
