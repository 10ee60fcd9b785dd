package com.draratro.songpal.upnp.client;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The exception during execution of UPnP action.
 * It is just base exception class.
 * The client may want to dig deep to the detail of the cause.
 */
public class UpnpActionException extends Exception {
  public enum CauseType {
    IO,
    XML_PARSE_ERROR,
    UNKNOWN;

    /**
     * An XmlPullParserException is tested first. Anything that is neither XML nor IO maps to
     * UNKNOWN.
     */
    private static CauseType fromException(Exception e) {
      if (e instanceof XmlPullParserException) return XML_PARSE_ERROR;
      if (e instanceof IOException) return IO;
      return UNKNOWN;
    }
  }

  public final CauseType causeType;

  public UpnpActionException(Exception cause) {
    super(cause);
    // Classified once here, so callers can branch on causeType instead of inspecting getCause.
    this.causeType = CauseType.fromException(cause);
  }
}
