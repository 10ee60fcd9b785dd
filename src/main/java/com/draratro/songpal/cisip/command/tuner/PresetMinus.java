package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Preset Minus.
 * Sent from the App.
 */
public final class PresetMinus extends TunerReqBase {

  /**
   * Constructor.
   */
  public PresetMinus() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA10C;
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
    byte id = (byte) 0x0C;
    byte[] data = null;
    // There is no data part; category 0xA1 and id 0x0C form commandCode 0xA10C.
    return super.buildCommandStream(category, id, data);
  }

}
