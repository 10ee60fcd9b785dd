package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;

/**
 * No Function.
 * Notify the request arguments can't be acceptable.
 */
public final class NoFunction extends CisCommand {

  /**
   * Constructor.
   */
  public NoFunction() {
    super();
    // Accepted by every TunerReqBase request; the network version uses 0xAD0F.
    commandCode = 0xA90F;
  }

}
