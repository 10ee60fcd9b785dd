/*
 * Typed result of GetDeviceCapabilities, with no accessors beyond those of SoapResponse.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetDeviceCapabilitiesResponse extends SoapResponse {

  public GetDeviceCapabilitiesResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
