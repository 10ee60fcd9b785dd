package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Auto Tuning Minus.
 * Gives the instruction to start auto tuning.
 * Sent from the App.
 */
public final class AutoTuningMinus extends TunerReqBase {

  /**
   * Constructor.
   */
  public AutoTuningMinus() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA108;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
   */
  @Override
  public ByteArrayOutputStream getCommandStream() {

    // assembling data part

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0x08;
    byte[] data = null;
    // There is no data part; category 0xA1 and id 0x08 form commandCode 0xA108.
    return super.buildCommandStream(category, id, data);
  }
}
