package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Manual Tuning Plus.
 * Gives the instruction to change to higher frequency by 1 step
 * Sent from the App.
 */
public final class ManualTuningPlus extends TunerReqBase {

  /**
   * Constructor.
   */
  public ManualTuningPlus() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA105;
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
    byte id = (byte) 0x05;
    byte[] data = null;
    // There is no data part; category 0xA1 and id 0x05 form commandCode 0xA105.
    return super.buildCommandStream(category, id, data);

  }

}
