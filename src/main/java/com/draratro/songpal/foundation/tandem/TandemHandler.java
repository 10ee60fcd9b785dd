package com.draratro.songpal.foundation.tandem;

import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

/**
 * 座馬ハンドラです。
 *
 */
public interface TandemHandler {

    /**
     * 座馬データを受け取った時に通知されます。
     *
     * @param deviceId  受信元のデバイスID
     * @param tandem    解析された座馬データ
     * @param logStr    表示用フォーマットされたログ文字列
     */
    void onTandemData(DeviceId deviceId, Tandem tandem, String logStr);

    /**
     * デバイスが座馬通信の準備完了したときに通知されます。
     * @param deviceId 準備完了したデバイスのdeviceID
     */
    void onDeviceReady(DeviceId deviceId);
}
