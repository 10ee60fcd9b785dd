/*
 * Receives text reports of protocol violations. EntryPointCore calls onInvalidAck for a rejected
 * ack and onNoResponse once resends are exhausted. NullViolationHandler ignores every report.
 */
package com.draratro.songpal.tandemfamily;

// TODO: スレッドセーフかどうかを明記する
public interface ViolationHandler {

    void onUnexpectedMessage(String errorDescription);

    void onMalformedFrame(String errorDescription);

    void onChecksumError(String errorDescription);

    void onUnknownCommand(String errorDescription);

    /**
     * Ackのインデックス番号の対応がおかしい場合に呼び出される
     */
    void onInvalidAck(String errorDescription);

    void onProtocolError(String errorDescription);

    void onWarning(String errorDescription);

    /**
     * 相手の応答が無い場合に呼び出される
     */
    void onNoResponse(String errorDescription);

}
