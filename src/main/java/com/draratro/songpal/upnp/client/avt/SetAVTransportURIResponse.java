/*
 * Typed result of SetAVTransportURI; it only copies the wrapped SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetAVTransportURIResponse extends SoapResponse {

  public SetAVTransportURIResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
