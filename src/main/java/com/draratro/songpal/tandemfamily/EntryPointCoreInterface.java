/*
 * Callbacks a message parser uses to ack incoming frames, validate and record receive sequence
 * numbers, and pass received acks to the waiting sender; EntryPointCore implements them privately.
 */
package com.draratro.songpal.tandemfamily;

import com.draratro.songpal.tandemfamily.message.DataType;

public interface EntryPointCoreInterface {
    /*
     * dataTypeがAckRequestを持っているとき、即時にAckを返送する。
     */
    boolean sendAckIfRequired(DataType dataType, byte sequenceNumber);

    // Sequence Numberの更新
    void updateReceiveSequence(byte sequenceNumber);

    // 受信したMessageのSequence Numberが正しいかどうかを調べる
    boolean validateSequenceNumber(byte sequenceNumber, boolean adjustEnabled);

    // 受信したAckが送信したCommandに対するそれかどうかを調べる
    // これが成功すればAckに対するwakeupが入る
    void onAckReceived(byte sequenceNumber);

}
