package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Preset Name Request.
 * Requests the name information of the specified preset.
 */
public final class PresetNameReq extends DataReqBase {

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
  public PresetNameReq() {
    super();
    // Needs both the band and preset number flags, or getCommandStream throws
    // IllegalStateException.
    this.commandCode = 0xA1A4;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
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
    // The order is band, then preset number, which is how PresetNameData reads them at offsets 4
    // and 5.
    dataBytes[1] = ByteDump.toByte(this.presetNum);

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0xA4;
    // Category 0xA1 and id 0xA4 must match commandCode 0xA1A4; the PresetNameData reply uses
    // 0xA9A4.
    return super.buildCommandStream(category, id, dataBytes);
  }

  /**
   * @param band Band
   */
  public void setBand(int band) {
    this.band = band;
    this.bandSet = true;
  }

  /**
   * @param presetNum Preset Number
   */
  public void setPresetNum(int presetNum) {
    this.presetNum = presetNum;
    this.presetNumSet = true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.DataReqInterface#registerResponse()
   */
  @Override
  public void registerResponse() {
    this.registerClass(PresetNameData.class);
  }

}
