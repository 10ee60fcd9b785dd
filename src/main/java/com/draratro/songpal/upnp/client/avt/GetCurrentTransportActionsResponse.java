/*
 * Typed result of GetCurrentTransportActions; it adds nothing to the copied SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetCurrentTransportActionsResponse extends SoapResponse {

  public GetCurrentTransportActionsResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
