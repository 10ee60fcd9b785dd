package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Auto Tuning Plus.
 * Gives the instruction to start auto tuning.
 * Sent from the App.
 */
public class AutoTuningPlus extends TunerReqBase {

  /**
   * Constructor.
   */
  public AutoTuningPlus() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA107;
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
    byte id = (byte) 0x07;
    byte[] data = null;
    // There is no data part; category 0xA1 and id 0x07 form commandCode 0xA107.
    return super.buildCommandStream(category, id, data);
  }
}
