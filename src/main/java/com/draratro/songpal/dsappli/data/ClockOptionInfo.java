package com.draratro.songpal.dsappli.data;

/**
 * The implementations shown each parse and write a four-byte option record.
 */
public interface ClockOptionInfo {
    public void parseBytes(byte[] bytes);

    /**
     * convert data
     * 
     * @return binary data of the clock option
     */
    public byte[] toBytes();
}
