/*
 * Typed result of the Pause action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class PauseResponse extends SoapResponse {

  public PauseResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
