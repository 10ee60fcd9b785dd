/*
 * Typed result of the Seek action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SeekResponse extends SoapResponse {

  public SeekResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
