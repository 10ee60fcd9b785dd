package com.draratro.songpal.upnp.client;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * UPnP Action response
 */
public class SoapResponse {

  /**
   * Empty until setArguments is called, so a missing argument reads as null.
   */
  protected Map<String, String> arguments = new HashMap<>(0);

  /**
   * The defaults describe success: HTTP 200 and no UPnP error.
   */
  private int httpStatus = HttpURLConnection.HTTP_OK;
  private int upnpErrorCode = 0;

  private String upnpDescription;
  private String description;

  protected SoapResponse() {}

  /**
   * Copies the fields into a typed subclass. The arguments map is shared with the original, not
   * copied.
   */
  protected SoapResponse(SoapResponse originRsp) {
    this.httpStatus = originRsp.httpStatus;
    this.upnpErrorCode = originRsp.upnpErrorCode;
    this.upnpDescription = originRsp.upnpDescription;
    this.description = originRsp.description;
    this.arguments = originRsp.arguments;
  }

  /**
   * Get response argument value of defined name
   *
   * @param argumentName
   *            Argument name
   * @return argument value of defined name
   */
  public String getArgument(String argumentName) {
    return arguments.get(argumentName);
  }

  /**
   * Get error code (UPnPErrorCode or HttpStatus)
   *
   * @return error code
   */
  public int getErrorCode() {
    // A UPnP error code takes precedence over the HTTP status. A non-200 status is returned
    // negated, e.g. 500 gives -500. With neither, -1 is returned even on success, so check isError
    // first.
    if (upnpErrorCode != 0) {
      return upnpErrorCode;
    } else if (httpStatus != HttpURLConnection.HTTP_OK) {
      return -httpStatus;
    } else {
      return -1;
    }
  }

  /**
   * Get Http status code
   * 
   * @return Http status code
   */
  public int getHttpStatus() {
    return this.httpStatus;
  }

  /**
   * Get description
   * 
   * @return description
   */
  public String getDescription() {
    return this.description;
  }

  /**
   * Get UPnP Error Code
   * 
   * @return UPnP Error Code
   */
  public int getUpnpErrorCode() {
    return this.upnpErrorCode;
  }

  /**
   * Get UPnP Error description
   * 
   * @return UPnP Error description
   */
  public String getUpnpDescription() {
    return this.upnpDescription;
  }

  /**
   * Any status other than 200 counts as an error, including other 2xx codes.
   */
  public boolean isError() {
    return httpStatus != HttpURLConnection.HTTP_OK || upnpErrorCode != 0;
  }

  protected void setHttpStatus(int httpStatus) {
    this.httpStatus = httpStatus;
  }

  protected void setArguments(Map<String, String> arguments) {
    this.arguments = arguments;
  }

  protected void setDescription(String description) {
    this.description = description;
  }

  protected void setUpnpErrorCode(int upnpErrorCode) {
    this.upnpErrorCode = upnpErrorCode;
  }

  protected void setUpnpDescription(String upnpDescription) {
    this.upnpDescription = upnpDescription;
  }

  @Override
  public String toString() {
    return String.format(Locale.ENGLISH, "HTTP Status: %d, UPnP ErrorCode: %d, UPnP Description: %s, Arguments: %s",
        httpStatus, upnpErrorCode, upnpDescription, arguments.toString());
  }
}
