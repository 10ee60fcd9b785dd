package com.draratro.songpal.dsappli.data;

/**
 * The implementations shown each parse and write a four-byte option record.
 */
public interface AlarmOptionInfo {

    public void parseBytes(byte[] bytes);

    /**
     * convert data
     * 
     * @return binary data of the alarm option
     */
    public byte[] toBytes();
}
