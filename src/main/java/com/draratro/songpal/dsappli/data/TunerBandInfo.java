package com.draratro.songpal.dsappli.data;

/**
 * The one implementation shown uses a five-byte record.
 */
public interface TunerBandInfo {
    public void parseBytes(byte[] bytes);

    /**
     * convert data
     * 
     * @return binary data of the tuner band info
     */
    public byte[] toBytes();
}
