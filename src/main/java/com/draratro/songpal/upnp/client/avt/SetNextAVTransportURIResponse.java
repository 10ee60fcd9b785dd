/*
 * Typed result of SetNextAVTransportURI; it only copies the wrapped SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetNextAVTransportURIResponse extends SoapResponse {

  public SetNextAVTransportURIResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
