/*
 * Lists the message types, each with a byte code and a carries-data flag: DATA and UNKNOWN carry
 * data, ACK does not.
 */
package com.draratro.songpal.dsappli.tandem;

public enum DataType {

    DATA((byte) 0, true),
    ACK((byte) 1, false),
    UNKNOWN((byte) -1, true);

    private final byte code;
    private final boolean carriesData;

    DataType(byte code, boolean carriesData) {
        this.code = code;
        this.carriesData = carriesData;
    }

    public byte getCode() {
        return code;
    }
}
