/*
 * Holds one common-layer frame: its sequence byte, its data type and the payload object. The
 * fields are final, though the payload object they point to can still change its own data type.
 */
package com.draratro.songpal.tandemfamily.message.common;

import com.draratro.songpal.tandemfamily.message.DataType;

/**
 * 共通レイヤーでの送受信データを表す {@link com.draratro.songpal.tandemfamily.message.common.MessageFrameCommon}
 *
 */
public class MessageFrameCommon {

    public final byte sequence;

    /**
     * データ種別
     */
    public final DataType dataType;

    public final PayloadCommon payload;

    public MessageFrameCommon(final byte sequence, final DataType dataType, final PayloadCommon payload) {
        this.sequence = sequence;
        this.dataType = dataType;
        this.payload = payload;
    }
}
