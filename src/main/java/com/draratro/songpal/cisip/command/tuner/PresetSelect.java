package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Preset Select.
 * Gives the instruction to change the frequency of specified preset.
 * Sent from the App.
 */
public final class PresetSelect extends TunerReqBase {

  // band
  private int band;
  // preset no.
  private int presetNum;

  // boolean for checking required data is set properly
  private boolean bandSet = false;
  private boolean presetNumSet = false;

  /**
   * Constructor.
   */
  public PresetSelect() {
    super();
    // This is not a data request, so only NoExecutable and NoFunction are accepted as replies.
    this.commandCode = 0xA142;
  }

  /**
   * @param presetNum Preset Number
   */
  private boolean isValidPresetNum(int presetNum) {
    // The range is 1 to 255 inclusive, so 0 is rejected.
    if ((0 < presetNum) && (255 >= presetNum)) {
      return true;
    } else {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
   */
  @Override
  public ByteArrayOutputStream getCommandStream() {

    // check data has been set properly
    if (this.bandSet && this.presetNumSet) {
      // normal case
    } else {
      throw new IllegalStateException("Preset Data or Preset Num have NOT been set.");
    }

    // assembling data part
    byte[] dataBytes = new byte[2];
    dataBytes[0] = ByteDump.toByte(this.band);
    dataBytes[1] = ByteDump.toByte(this.presetNum);

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0x42;
    // Category 0xA1 and id 0x42 must match commandCode 0xA142; the order is band, then preset
    // number.
    return super.buildCommandStream(category, id, dataBytes);
  }

  /**
   * @param band Band
   */
  public void setBand(int band) {
    // The band is stored without any range check.
    this.band = band;;
    this.bandSet = true;
  }


  /**
   * @param presetNum Preset Number: 1 to 255
   */
  public void setPresetNum(int presetNum) {
    // Rejected values throw before any field changes, so an earlier number is kept.
    if (isValidPresetNum(presetNum) == false) {
      throw new IllegalArgumentException("presetNum: " + presetNum);
    }

    this.presetNum = presetNum;
    this.presetNumSet = true;
  }

}
