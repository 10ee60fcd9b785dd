package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.data.PresetNum;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Preset List Request.
 * Requests the occupancy status of the specified preset number's range.
 */
public final class PresetListReq extends DataReqBase {

  // Preset Data
  private int presetData;

  // Start & End Preset Number
  private int start;

  private int end;

  // boolean for checking required data is set properly
  private boolean presetDataSet = false;
  private boolean startSet = false;
  private boolean endSet = false;

  /**
   * Constructor.
   */
  public PresetListReq() {
    super();
    // All three of preset data, start and end must be set, or getCommandStream throws.
    this.commandCode = 0xA1A0;
  }

  /**
   * @param start First Number of Preset List Range
   */
  private void setStart(int start) {
   // Private, so the bounds are set only through setRange, which checks start <= end first.
   if (PresetNum.isValidPresetNum(start) == false) {
     throw new IllegalArgumentException("start: " + start);
   }

   this.start = start;
   this.startSet = true;
 }

  /**
   * @param end Last Number of Preset List Range
   */
  private void setEnd(int end) {
   if (PresetNum.isValidPresetNum(end) == false) {
     throw new IllegalArgumentException("end: " + end);
   }

   this.end = end;
   this.endSet = true;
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
    if (this.presetDataSet && this.startSet && this.endSet) {
      // normal case
    } else {
      throw new IllegalStateException("Preset Data, Preset Num Start or Preset Num End has NOT been set.");
    }

    // assembling data part
    byte[] dataBytes = new byte[3];
    // The data order is preset data, start, end.
    dataBytes[0] = ByteDump.toByte(this.presetData);
    dataBytes[1] = ByteDump.toByte(this.start);
    dataBytes[2] = ByteDump.toByte(this.end);

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0xA0;
    // Category 0xA1 and id 0xA0 must match commandCode 0xA1A0.
    return super.buildCommandStream(category, id, dataBytes);
  }

  /**
   * @param presetData Preset Data
   */
  public void setPresetData(int presetData) {
    // Fully qualified because this package's own PresetData class would otherwise be used.
    if (com.draratro.songpal.cisip.data.PresetData.isValidPresetData(presetData) == false) {
      throw new IllegalArgumentException("presetData: " + presetData);
    }

    this.presetData = presetData;
    this.presetDataSet = true;
  }


  /**
   * @param start First Number of Preset List Range
   * @param end   Last Number of Preset List Range
   */
  public void setRange(int start, int end) {
    // The order is checked before either bound is validated. Start equal to end is allowed and
    // covers one preset.
    if (start > end) {
      throw new IllegalArgumentException("start > end");
    }

    // setStart runs first, so if end is invalid the new start is already stored and marked as set.
    setStart(start);
    setEnd(end);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.DataReqInterface#registerResponse()
   */
  @Override
  public void registerResponse() {
    // PresetList is accepted as a reply besides NoExecutable and NoFunction.
    this.registerClass(PresetList.class);
  }

}
