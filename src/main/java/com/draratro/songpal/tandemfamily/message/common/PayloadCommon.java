/*
 * Base for common-layer command payloads; each holds its command code and a data type that
 * defaults to DATA_COMMON. Subclasses build outgoing bytes in encodePayload, which toByteArray
 * turns into an array, and fill themselves from received bytes in decodePayload.
 */
package com.draratro.songpal.tandemfamily.message.common;

import com.draratro.songpal.tandemfamily.message.DataType;

import java.io.ByteArrayOutputStream;

/**
 * 送受信データ {@link com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon} に乗せられるコマンドを表す {@link PayloadCommon}。
 *
 *
 */
public abstract class PayloadCommon {

    protected DataType dataType = DataType.DATA_COMMON;
    protected final byte commandCode;

    int bufferSize = 4096;

    protected PayloadCommon(final byte commandCode) {
        this.commandCode = commandCode;
    }

    public final byte getCommandCode() { return commandCode; }

    protected abstract ByteArrayOutputStream encodePayload();

    public final byte[] toByteArray() {
        final ByteArrayOutputStream stream = encodePayload();
        return stream.toByteArray();
    }

    public DataType getDataType() { return dataType; }

    /**
     * Accepts only the three COMMON types; any other, e.g. DATA_MDR, leaves dataType unchanged and
     * returns false, and a null argument throws NullPointerException at the enum switch.
     */
    public boolean trySetDataType(final DataType dataType) {
        switch (dataType) {
            case DATA_COMMON:
            case SHOT_COMMON:
            case LARGE_DATA_COMMON:
                this.dataType = dataType;
                return true;
        }
        return false;
    }

    public abstract void decodePayload(byte[] payload);
}
