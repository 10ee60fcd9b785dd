/*
 * Typed result of GetPositionInfo. It reads RelTime, TrackDuration and TrackMetaData from the
 * argument map shared with the wrapped response, and each getter returns null when that argument
 * is absent.
 */
package com.draratro.songpal.upnp.client.avt;

import com.draratro.songpal.upnp.client.SoapResponse;

public class GetPositionInfoResponse extends SoapResponse {

  public GetPositionInfoResponse(SoapResponse soapResponse) {
    super(soapResponse);
  }

  public String getRelTime() {
    return arguments.get("RelTime");
  }

  public String getTrackDuration() {
    return arguments.get("TrackDuration");
  }

  public String getTrackMetaData() {
    return arguments.get("TrackMetaData");
  }
}
