package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Auto Tuning Stop.
 * Gives the instruction to stop auto tuning.
 * Sent from the App.
 */
public final class AutoTuningStop extends TunerReqBase {

  /**
   * Constructor.
   */
  public AutoTuningStop() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA109;
  }
  
  /*
   * (non-Javadoc)
   * @see com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
   */
  @Override
  public ByteArrayOutputStream getCommandStream() {

    //  assembling data part

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0x09;
    byte[] data = null;
    // There is no data part; category 0xA1 and id 0x09 form commandCode 0xA109.
    return super.buildCommandStream(category, id, data);
  }
}
