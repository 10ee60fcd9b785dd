/*
 * Typed result of the Record action; it only copies SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class RecordResponse extends SoapResponse {

  public RecordResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
