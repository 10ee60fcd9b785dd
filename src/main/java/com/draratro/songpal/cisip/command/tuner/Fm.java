package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * FM.
 * Gives the instruction to change the band to FM.
 * Sent from the App.
 */
public final class Fm extends TunerReqBase {

  /**
   * Constructor.
   */
  public Fm() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA120;
  }

  @Override
  public ByteArrayOutputStream getCommandStream() {
    // There is no data part; category 0xA1 and id 0x20 form commandCode 0xA120.
    return super.buildCommandStream((byte) 0xA1, (byte) 0x20, null);
  }
}
