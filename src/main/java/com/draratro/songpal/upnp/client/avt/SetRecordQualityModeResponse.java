/*
 * Typed result of SetRecordQualityMode; it only copies the wrapped SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetRecordQualityModeResponse extends SoapResponse {

  public SetRecordQualityModeResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
