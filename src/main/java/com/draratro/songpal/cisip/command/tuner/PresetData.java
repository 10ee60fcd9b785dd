package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

/**
 * Preset Data.
 * Provide the current information of the selected preset number.
 */
public final class PresetData extends CisCommand {

  // Band
  private int band;
  // Preset No.
  private int presetNum;
  // Preset Type
  private int  presetType;
  // Preset Flag
  private boolean presetFlag;
  // Frequency
  private int frequency;

  // verification flag for the command is parsed properly
  private boolean parsed = false;

  /**
   * Constructor.
   */
  public PresetData() {
    super();
    // Reply registered by PresetDataReq; the stream must hold offsets 4 through 8, so it needs at
    // least nine bytes.
    commandCode = 0xA9A3;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#setCommandStream(byte[])
   */
  @Override
  public void setCommandStream(byte [] commandStream) {
    // Data--> Band, Preset No., Preset Info, Frequency H, Frequency L

    // set data found in the command stream
    this.band = ByteDump.toUnsignedInt(commandStream[4]);
    this.presetNum = ByteDump.toUnsignedInt(commandStream[5]);
    // Byte 6 packs the type in bits 0 to 2 and the flag in bit 3. For example, 0x0D gives type 5
    // and flag true; higher bits are ignored.
    parseFlags(commandStream[6]);
    // Bytes 7 and 8 carry Frequency H and Frequency L, in the order of the layout above.
    this.frequency = ByteDump.toUnsignedInt16(commandStream[7], commandStream[8]);
    this.parsed = true;

    return;
  }

  /**
   * Reads the [Preset Info.] byte stream.
   *
   * @param flags byte stream
   */
  private void parseFlags(byte flags) {

    // Preset Type: lower 3bits
    this.presetType = flags & 0x07;

    // Preset Flag: 4th lower bit
    if ((flags >>> 3 & 0x01) == 0x01) {
      this.presetFlag = true;
    } else {
      this.presetFlag = false;
    }

  }

}
