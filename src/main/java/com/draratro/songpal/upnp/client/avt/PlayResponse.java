/*
 * Typed result of the Play action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class PlayResponse extends SoapResponse {

  public PlayResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
