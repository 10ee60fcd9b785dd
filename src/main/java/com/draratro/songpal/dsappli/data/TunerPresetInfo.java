/*
 * Contract for band preset records: numbering, parsing and serializing to bytes.
 */
package com.draratro.songpal.dsappli.data;

public interface TunerPresetInfo {
    void setPresetNumber(int number);

    void parse(byte[] paramByte);

    byte[] toBytes();
}
