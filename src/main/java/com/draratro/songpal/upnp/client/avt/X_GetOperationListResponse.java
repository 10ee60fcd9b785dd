/*
 * Typed result of X_GetOperationList; getOperationList returns the OperationList argument, or null
 * if the reply lacked it.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class X_GetOperationListResponse extends SoapResponse {

  public X_GetOperationListResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

  public String getOperationList() {
    return arguments.get("OperationList");
  }

}
