package com.draratro.songpal.cisip.command.network;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Base URL Data Request.
 */
public final class BaseUrlDataReq extends DataReqBase {

  private int index;

  // boolean for checking required data is set properly
  private boolean indexSet = false;

  /**
   * Constructor.
   */
  public BaseUrlDataReq() {
    super();
    commandCode = 0xA5C0;
  }

  /**
   * Sets the index of the requesting data.
   * 
   * @param index index of the requesting data
   */
  public void setIndex(int index) {
    this.index = index;
    this.indexSet = true;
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
    if (indexSet) {
      // normal case
    } else {
      throw new IllegalStateException("Requesting Data has NOT been set.");
    }

    // assembling data part
    byte[] commandDataBytes = new byte[2];
    // Only the first of the two data bytes is written; the second is sent as zero.
    commandDataBytes[0] = ByteDump.toByte(this.index);

    // assembling command stream to complete
    byte category = (byte) 0xA5;
    byte id = (byte) 0xC0;
    // Category 0xA5 in the high byte and id 0xC0 in the low byte must match commandCode 0xA5C0.
    return super.buildCommandStream(category, id, commandDataBytes);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.draratro.songpal.cisip.command.DataReqInterface#registerResponse()
   */
  @Override
  public void registerResponse() {
    // Called from the DataReqBase constructor; BaseUrlData joins NoExecutable and NoFunction as an
    // accepted reply.
    this.registerClass(BaseUrlData.class);
  }

}
