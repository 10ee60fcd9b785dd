/*
 * Typed result of the Stop action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class StopResponse extends SoapResponse {

  public StopResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
