package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * AM.
 * Gives the instruction to change the band to AM.
 * Sent from the App.
 */
public final class Am extends TunerReqBase {

  /**
   * Constructor.
   */
  public Am() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA11F;
  }

  @Override
  public ByteArrayOutputStream getCommandStream() {
    // There is no data part; category 0xA1 and id 0x1F form commandCode 0xA11F.
    return super.buildCommandStream((byte) 0xA1, (byte) 0x1F, null);
  }
}
