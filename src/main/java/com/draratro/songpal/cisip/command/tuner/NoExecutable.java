package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;

/**
 * No Executable.
 * Notify the request is not acceptable.
 */
public final class NoExecutable extends CisCommand {

  /**
   * Constructor.
   */
  public NoExecutable() {
    super();
    // Accepted by every TunerReqBase request; the network version uses 0xAD0E.
    commandCode = 0xA90E;
  }

}
