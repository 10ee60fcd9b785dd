/*
 * Typed result of SetPlayMode; it only copies the wrapped SoapResponse fields.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class SetPlayModeResponse extends SoapResponse {

  public SetPlayModeResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

}
