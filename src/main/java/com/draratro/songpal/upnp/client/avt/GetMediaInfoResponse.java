/*
 * Typed result of GetMediaInfo. It reads CurrentURI, NextURI and NextURIMetaData from the argument
 * map shared with the wrapped response, and each getter returns null if the reply omitted that
 * argument.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetMediaInfoResponse extends SoapResponse {

  public GetMediaInfoResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

  public String getCurrentUri() {
    return arguments.get("CurrentURI");
  }

  public String getNextUri() {
    return arguments.get("NextURI");
  }

  public String getNextUriMetaData() {
    return arguments.get("NextURIMetaData");
  }
}
