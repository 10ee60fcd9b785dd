/*
 * Typed result of GetTransportInfo, with no accessors beyond those of SoapResponse.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetTransportInfoResponse extends SoapResponse {

  public GetTransportInfoResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
