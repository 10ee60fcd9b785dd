package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

/**
 * Tuner Status Data.
 * Provides the current band, preset and frequency of the tuner.
 */
public final class StatusData extends CisCommand {

  private int band;
  private int preset;
  private int frequency;

  /**
   * Constructor.
   */
  public StatusData() {
    super();
    // Reply registered by StatusReq: band at offset 4, preset at 5, frequency H and L at 6 and 7.
    this.commandCode = 0xA982;
  }

  @Override
  public void setCommandStream(byte[] commandStream) {
    this.band = ByteDump.toUnsignedInt(commandStream[4]);
    this.preset = ByteDump.toUnsignedInt(commandStream[5]);
    this.frequency = ByteDump.toUnsignedInt16(commandStream[6], commandStream[7]);
  }

  /**
   * Builds a new snapshot on each call.
   */
  public Status getStatus() {
    return new Status(band, preset, frequency);
  }

  public static final class Status {
    public final int band;
    public final int preset;
    public final int frequency;

    private Status(int band, int preset, int frequency) {
      this.band = band;
      this.preset = preset;
      this.frequency = frequency;
    }
  }
}
