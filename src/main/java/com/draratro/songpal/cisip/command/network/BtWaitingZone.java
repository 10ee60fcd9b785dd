package com.draratro.songpal.cisip.command.network;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

/**
 * BT Waiting Zone.
 * Provide Info the zone of Waiting BT connection.
 */
public final class BtWaitingZone extends CisCommand {

  // Zone
  private int zone;


  // boolean for checking required data is set properly
  private boolean zoneSet = false;

  /**
   * Constructor.
   */
  public BtWaitingZone() {
    super();
    // Reply registered by BtWaitingZoneReq; the zone is read from offset 4 of the stream.
    commandCode = 0xAD83;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.draratro.songpal.cisip.command.CisCommand#setCommandStream(byte[])
   */
  @Override
  public void setCommandStream(byte [] commandStream) {
    // set data found in the command stream
    this.zone = ByteDump.toUnsignedInt(commandStream[4]);
    this.zoneSet = true;

    return;
  }


  /**
   * Provides the zone of Waiting BT connection.
   * 
   * @return Zone
   */
  public int getZone() {
    // Reading before setCommandStream throws, so the default 0 is never returned.
    if (this.zoneSet) {
      return this.zone;
    } else {
      throw new IllegalStateException("setCommandStream(byte[]) has NOT been called.");
    }
  }

}
