/*
 * Typed result of the Next action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class NextResponse extends SoapResponse {

  public NextResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
