package com.draratro.songpal.tandemfamily.message.common;

/**
 * 共通レイヤーでのデータ受信ハンドラ
 *
 *
 */
public interface FrameHandlerCommon {

    /**
     * {@link MessageFrameCommon} 受信時の処理
     *
     * @param frame {@link MessageFrameCommon} オブジェクト
     */
    void onFrame(final MessageFrameCommon frame);
}
