package com.draratro.songpal.cisip.command.network;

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
    // Accepted by every NetworkReqBase request; the tuner version uses 0xA90F.
    commandCode = 0xAD0F;
  }

}
