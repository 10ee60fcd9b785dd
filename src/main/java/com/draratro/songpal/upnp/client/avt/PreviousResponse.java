/*
 * Typed result of the Previous action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class PreviousResponse extends SoapResponse {

  public PreviousResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
