/*
 * Base for message bodies: subclasses supply serialize and parse, and toBytes turns the serialized
 * stream into a byte array.
 */
package com.draratro.songpal.tandemfamily.message.common;

import com.draratro.songpal.tandemfamily.message.DataType;

import java.io.ByteArrayOutputStream;

public abstract class Payload {

    protected DataType dataType = DataType.DATA_COMMON;

    protected final byte commandCode;

    int bufferSize = 4096;

    protected Payload(byte commandCode) {
        this.commandCode = commandCode;
    }

    public final byte getCommandCode() {
        return commandCode;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Accepts only the three common data types listed; any other value returns false and leaves
     * the current type, DATA_COMMON by default, unchanged.
     */
    public boolean setDataType(DataType dataType) {

        switch (dataType) {
            case DATA_COMMON:
            case SHOT_COMMON:
            case LARGE_DATA_COMMON:
                this.dataType = dataType;
                return true;
            default:
                return false;
        }
    }

    /**
     * Calls serialize on every call, so the bytes reflect the fields as they are at that moment.
     */
    public final byte[] toBytes() {
        return serialize().toByteArray();
    }

    public int getBufferSize() {
        return bufferSize;
    }

    protected abstract ByteArrayOutputStream serialize();

    public abstract void parse(byte[] bytes);
}
