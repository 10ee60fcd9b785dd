package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Preset Plus.
 * Sent from the App.
 */
public final class PresetPlus extends TunerReqBase {

  /**
   * Constructor.
   */
  public PresetPlus() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA10B;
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
    byte id = (byte) 0x0B;
    byte[] data = null;
    // There is no data part; category 0xA1 and id 0x0B form commandCode 0xA10B.
    return super.buildCommandStream(category, id, data);
  }

}
