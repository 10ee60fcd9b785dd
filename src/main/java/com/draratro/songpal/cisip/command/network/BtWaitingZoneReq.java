package com.draratro.songpal.cisip.command.network;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * BT Waiting Zone Request.
 * Request the zone of Waiting BT connection.
 */
public final class BtWaitingZoneReq extends DataReqBase {

  // Zone
  private int zone;

  // Request Time
  private int time;

  // boolean for checking required data is set properly
  private boolean zoneSet = false;
  private boolean timeSet = false;

  /*
   * Constructor.
   */
  public BtWaitingZoneReq() {
    super();
    // Needs both setZone and setRequestingTime, or getCommandStream throws IllegalStateException.
    commandCode = 0xA583;
  }

  /**
   * Sets Zone.
   * 
   * @param newZone Zone
   */
  public void setZone(int newZone) {
    // The zone has no range check here.
    this.zone = newZone;
    this.zoneSet = true;
  }

  /**
   * Sets RequestingTime.
   * 
   * @param second requesting time in seconds: 0 to 15
   */
  public void setRequestingTime(int second) {
    // Values outside 0 to 15 throw before any field changes, so an earlier valid time is kept.
    if (!RequestingTime.isLegal(second)) {
      throw new IllegalArgumentException("setRequestingTime: !RequestingTime.isLegal(second)");
    }
    this.time = second;
    this.timeSet = true;
  }

  public static final class RequestingTime {

    public static boolean isLegal(int second) {
      // Both ends are inclusive: 0 and 15 are legal, -1 and 16 are not.
      if (0 <= second && 15 >= second) {
        return true;
      } else {
        return false;
      }
    }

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
    if (this.zoneSet && this.timeSet) {
      // normal case
    } else {
      throw new IllegalStateException("Zone or Requesting Time has NOT been set.");
    }

    // assembling data part
    byte[] commandDataBytes = new byte[2];
    // The data order is zone, then time.
    commandDataBytes[0] = ByteDump.toByte(this.zone);
    commandDataBytes[1] = ByteDump.toByte(this.time);

    // assembling command stream to complete
    byte category = (byte) 0xA5;
    byte id = (byte) 0x83;
    // commandCode 0xA583 is category 0xA5 in the high byte and id 0x83 in the low byte.
    return super.buildCommandStream(category, id, commandDataBytes);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.draratro.songpal.cisip.command.DataReqInterface#registerResponse()
   */
  @Override
  public void registerResponse() {
    this.registerClass(BtWaitingZone.class);
  }

}
