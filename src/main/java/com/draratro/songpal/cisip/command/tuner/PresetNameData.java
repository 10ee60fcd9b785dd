package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.UnsupportedEncodingException;

/**
 * Preset Name Data.
 * Provides the name information of the specified preset.
 */
public final class PresetNameData extends CisCommand {

  private static final String tag = PresetNameData.class.getSimpleName();

  // Band
  private int band;

  // Preset No.
  private int presetNum;

  // Preset Name
  private String name;

  /**
   * Constructor.
   */
  public PresetNameData() {
    super();
    // Reply registered by PresetNameReq: the band is at offset 4, the preset number at 5, and the
    // name starts at 6.
    this.commandCode = 0xA9A4;
  }

  /**
   * Parse Character Data part of command stream.
   * This function takes a byte array, offset, and the length to parse the string data from.
   * @param commandStream command stream
   * @param pos start offset
   * @param strLen maximum length
   */
  private String parseName(byte[] commandStream, int pos, int strLen) {
    // get number of bytes to be used for null terminated string
    int currentLen = 0;
    int currentPos = pos;
    // Stops at the first 0x00, at strLen bytes or at the array end, whichever comes first. For
    // example, "AB", 0x00, "C" with strLen 10 gives "AB"; a strLen of zero or less gives an empty
    // string.
    while ((currentLen < strLen) && (currentPos < commandStream.length)
        && (commandStream[currentPos] != 0x00)) {
      ++currentLen;
      ++currentPos;
    }
    String tempString = null;
    // ISO-8859-1 maps every byte to one character, so no byte is dropped or replaced.
    try {
      // decode as ISO-8859-1 first
      tempString = new String(commandStream, pos, currentLen, "ISO-8859-1");
      // then recover the original bytes and decode them as UTF-8
      tempString = new String(tempString.getBytes("ISO-8859-1"), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      SpLog.error(tag, "parseCharacterData: UnsupportedEncodingException");
      // When decoding fails, callers get null rather than an empty string.
      tempString = null;
    }

    return tempString;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#setCommandStream(byte[])
   */
  @Override
  public void setCommandStream(byte[] commandStream) {
    // data length parsing: data general part extraction
    int len = commandStream[1];
    // The name length is the header length minus 4; len 10 allows up to 6 name bytes from offset
    // 6.
    int serviceNameStrLen = len - 4;
    this.band = ByteDump.toUnsignedInt(commandStream[4]);
    
    // data index parsing
    this.presetNum = ByteDump.toUnsignedInt(commandStream[5]);

    // string parsing: data category specific part extraction
    this.name = this.parseName(commandStream, 6, serviceNameStrLen);
  }
}
