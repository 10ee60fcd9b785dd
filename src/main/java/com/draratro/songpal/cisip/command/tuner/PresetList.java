package com.draratro.songpal.cisip.command.tuner;

import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.util.ByteDump;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Preset List.
 * Provides the presets of the range asked for by PresetListReq.
 */
public final class PresetList extends CisCommand {

  private int startNumber;
  private final List<PresetSubData> subDataList = new ArrayList<>();

  /**
   * Constructor.
   */
  public PresetList() {
    super();
    this.commandCode = 0xA9A0;
  }

  /**
   * Data: preset data (byte 4), start number (5), end number (6), then for each preset of the
   * range its band, Frequency H and Frequency L. The length byte bounds the entries, so a short
   * list ends early.
   */
  @Override
  public void setCommandStream(byte[] commandStream) {
    int dataEnd = Math.min(commandStream.length - 1, 2 + ByteDump.toUnsignedInt(commandStream[1]));
    this.startNumber = ByteDump.toUnsignedInt(commandStream[5]);
    int endNumber = ByteDump.toUnsignedInt(commandStream[6]);
    this.subDataList.clear();
    int pos = 7;
    for (int n = startNumber; n <= endNumber && pos + 3 <= dataEnd; n++, pos += 3) {
      this.subDataList.add(new PresetSubData(ByteDump.toUnsignedInt(commandStream[pos]),
          ByteDump.toUnsignedInt16(commandStream[pos + 1], commandStream[pos + 2])));
    }
  }

  public PresetInfo getPresetInfo() {
    return new PresetInfo(startNumber, Collections.unmodifiableList(new ArrayList<>(subDataList)));
  }

  public static final class PresetInfo {
    public final int startNumber;
    public final List<PresetSubData> subDataList;

    private PresetInfo(int startNumber, List<PresetSubData> subDataList) {
      this.startNumber = startNumber;
      this.subDataList = subDataList;
    }
  }

  public static final class PresetSubData {
    public final int band;
    public final int frequency;

    private PresetSubData(int band, int frequency) {
      this.band = band;
      this.frequency = frequency;
    }
  }
}
