package com.draratro.songpal.dsappli.tandem;

import java.io.ByteArrayOutputStream;

/**
 * Body of one tandem command. The concrete commands write the command code as byte 0, so their
 * parse methods read fields from index 1.
 */
public abstract class Payload {
    protected final byte commandCode;
    /**
     * (1 << 12) * 3, that is 4096 * 3.
     */
    int maxSize = (1 << (12 + 8 - 8)) * 3; // 12288

    protected Payload(byte commandTypeCode) {
        this.commandCode = commandTypeCode;
    }

    /**
     * Updates the fields of this Payload instance from its serialized form.
     * @param bytes   byte array of serialized payload bytes
     */
    public abstract void parse(byte[] bytes);

    /**
     * Returns the data type of this payload; DATA unless overridden.
     */
    public DataType getDataType() {
        return DataType.DATA;
    }

    protected abstract ByteArrayOutputStream serializeBody();

    public final byte[] toBytes() {
        return serializeBody().toByteArray();
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
