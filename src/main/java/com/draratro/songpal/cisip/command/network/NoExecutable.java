package com.draratro.songpal.cisip.command.network;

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
    // Accepted by every NetworkReqBase request; the tuner version uses 0xA90E.
    commandCode = 0xAD0E;
  }

}
