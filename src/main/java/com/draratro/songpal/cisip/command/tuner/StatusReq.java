package com.draratro.songpal.cisip.command.tuner;

import java.io.ByteArrayOutputStream;

/**
 * Status Request.
 * Request automatically sent current tuner status data to App.
 */
public final class StatusReq extends DataReqBase {

  /**
   * Constructor.
   */
  public StatusReq() {
    super();
    // A data request with no data part; StatusData is registered as its reply.
    this.commandCode = 0xA182;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
   */
  @Override
  public ByteArrayOutputStream getCommandStream() {

    // assembling data part

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0x82;
    byte[] data = null;
    // Category 0xA1 and id 0x82 form commandCode 0xA182.
    return super.buildCommandStream(category, id, data);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.DataReqInterface#registerResponse()
   */
  @Override
  public void registerResponse() {
    this.registerClass(StatusData.class);
  }

}
