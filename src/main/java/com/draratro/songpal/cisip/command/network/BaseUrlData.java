package com.draratro.songpal.cisip.command.network;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.UnsupportedEncodingException;

/**
 * Base URL Data.
 */
public final class BaseUrlData extends CisCommand {

  /**
   * Reply to BaseUrlDataReq: the index is read from offset 4 and the URL text from offset 6.
   */
  private static final String tag = BaseUrlData.class.getSimpleName();

  private int urlIndex;
  private String baseUrl;

  // verification flag for the command is parsed properly
  private boolean parsed = false;

  /**
   * Constructor.
   */
  public BaseUrlData() {
    super();
    commandCode = 0xADC0;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#setCommandStream(byte[])
   */
  @Override
  public void setCommandStream(byte [] commandStream) {
    // data length parsing: data general part extraction
    int len = commandStream[1] & 0xff;
    // Caps the URL at the header length minus 5 and at the bytes left after offset 6, never below
    // zero. For example, len 10 in a 20-byte stream gives min(5, 14) = 5.
    int strLen = Math.max(0, Math.min(len - 5, commandStream.length - 6));

    // data index parsing
    int index = ByteDump.toUnsignedInt(commandStream[4]);
    this.urlIndex = index;

    // string parsing: data category specific part extraction
    if (strLen == 0) {
      this.baseUrl = "";
    } else {
      try {
        // Bytes above 0x7F are not valid US-ASCII and decode as replacement characters.
        String tmpString = new String(commandStream, 6, strLen, "US-ASCII");
        this.baseUrl = new String(tmpString.getBytes("UTF-8"), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        SpLog.error(tag, "setCommandStream: UnsupportedEncodingException");
        this.baseUrl = "";
      }
    }

    this.parsed = true;
  }

  /**
   * Returns the URL index.
   */
  public int getUrlIndex() {
    return urlIndex;
  }

  /**
   * Returns the base URL.
   */
  public String getBaseUrl() {
    return baseUrl;
  }

}
