/*
 * Typed result of X_ExecuteOperation; getResult returns the Result argument, or null if the reply
 * lacked it.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_ExecuteOperationResponse extends SoapResponse {

  public X_ExecuteOperationResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

  public String getResult() {
    return arguments.get("Result");
  }

}
