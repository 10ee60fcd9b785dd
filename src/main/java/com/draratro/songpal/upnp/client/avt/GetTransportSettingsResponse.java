/*
 * Typed result of GetTransportSettings, with no accessors beyond those of SoapResponse.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetTransportSettingsResponse extends SoapResponse {

  public GetTransportSettingsResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
