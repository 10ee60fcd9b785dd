package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;

/**
 * Direct Tuning Set.
 * Gives the instruction to set the arbitrary frequency.
 * Sent from the App.
 */
public final class DirectTuningSet extends TunerReqBase {

  // band index
  private int band;
  // frequency
  private int frequency;

  // boolean for checking required data is set properly
  private boolean bandSet = false;
  private boolean frequencySet = false;

  /**
   * Constructor.
   */
  public DirectTuningSet() {
    super();
    // Both the band and frequency flags must be set, or getCommandStream throws
    // IllegalStateException.
    this.commandCode = 0xA143;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.draratro.songpal.cisip.command.CisCommand#getCommandStream()
   */
  @Override
  public ByteArrayOutputStream getCommandStream() {

    // check data has been set properly
    if (this.bandSet && this.frequencySet) {
      // normal case
    } else {
      throw new IllegalStateException("Band or Frequency have NOT been set.");
    }

    //  assembling data part
    byte[] tuningBytes = new byte[3];
    tuningBytes[0] = ByteDump.toByte(this.band);
    // The frequency goes high part first. For 0x1234, frequency >> 8 is 0x12, and byte 2 comes
    // from the full value.
    tuningBytes[1] = ByteDump.toByte(frequency >> 8);
    tuningBytes[2] = ByteDump.toByte(frequency);

    // assembling command stream to complete
    byte category = (byte) 0xA1;
    byte id = (byte) 0x43;
    // Category 0xA1 and id 0x43 must match commandCode 0xA143.
    return super.buildCommandStream(category, id, tuningBytes);

  }

  /**
   * @param band Band
   */
  public void setBand(int band) {
    this.band = band;
    this.bandSet = true;
  }

  /**
   * @param frequency Frequency
   */
  public void setFrequency(int frequency) {
    this.frequency = frequency;
    this.frequencySet = true;
  }

}
