package com.draratro.songpal.tandemfamily.message.tandem;

import com.draratro.songpal.tandemfamily.message.DataType;

import java.io.ByteArrayOutputStream;

/**
 * Tandem command payload
 */

public abstract class Payload {

    /**
     * Set once at construction. getCommandCode() is final, so subclasses always report this value.
     */
    protected final byte commandCode;

    /**
     * Each instance starts at 12288. The value changes through setBufferSize or through direct
     * access from this package.
     */
    int bufferSize = 12288;

    /**
     * Constructor
     *
     * @param code  Command code
     */
    protected Payload(byte code) {
        commandCode = code;
    }

    /**
     * Encode into the stream.
     *
     * @return Stream of bytes
     */
    protected abstract ByteArrayOutputStream encodeToStream();


    /**
     * Calls encodeToStream on every call, so each call builds a new array from the payload's
     * current state.
     */
    public final byte[] toBytes() {
        return this.encodeToStream().toByteArray();
    }

    /**
     * Decode the payload from extracted array of bytes.
     *
     * @param payloadBytes  Raw payload bytes
     */
    public abstract void decode(byte[] payloadBytes);

    /**
     * Retrieve command code byte.
     *
     * @return Command code byte
     */
    public final byte getCommandCode() {
        return commandCode;
    }

    /**
     * Tell which {@link DataType} will be used.
     * <p>
     * By default this is {@link DataType#DATA}.
     * Clients which need another data type should override this method.
     *
     * @return Data Type
     */
    public DataType getDataType() {
        // Most of commands don't need a special data type.
        // Implementations with other data type must override this.
        return DataType.DATA;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * There is no range check, so zero or negative values are stored as given.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

}
