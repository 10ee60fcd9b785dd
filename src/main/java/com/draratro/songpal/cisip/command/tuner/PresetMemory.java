package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.data.PresetNum;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Preset Memory.
 * Gives the instruction to store the current state with the specified
 * preset number.
 * Sent from the App.
 */
public class PresetMemory extends TunerReqBase {

  // presetNum
  private int presetNum;

  // boolean for checking required data is set properly
  private boolean presetNumSet = false;

  /**
   * Constructor.
   */
  public PresetMemory() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA144;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
   */
  @Override
  public ByteArrayOutputStream getCommandStream() {

    // check data has been set properly
    if (this.presetNumSet) {
      // normal case
    } else {
      throw new IllegalStateException("presetNum has NOT been set.");
    }

    // assembling data part
    byte[] presetNumBytes = new byte[1];
    // The single data byte is the preset number; category 0xA1 and id 0x44 form commandCode
    // 0xA144.
    presetNumBytes[0] = ByteDump.toByte(this.presetNum);

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0x44;
    return super.buildCommandStream(category, id, presetNumBytes);
  }

  /**
   * @param presetNum Preset Number
   */
  public void setPresetNum(int presetNum) {
    // Invalid numbers throw before any field changes, so a previously set number is kept.
    if (PresetNum.isValidPresetNum(presetNum) == false) {
      throw new IllegalArgumentException("presetNum: " + presetNum);
    }

    this.presetNum = presetNum;
    this.presetNumSet = true;
  }

}
