/*
 * Wraps an InformationToUserClient so a caller can fetch an information-to-user notice, have it
 * saved, and learn whether to show it. requestItu clears the cancel flag and starts the client's
 * asynchronous request. A success that arrives after cancel() is reported as REQUEST_CANCELED and
 * is not saved. Otherwise the response is saved first, and then shouldShow compares the client's
 * received and read times. Client errors go to the caller unchanged, and release, getReceivedTime
 * and getUrl delegate straight to the client.
 */
package com.draratro.songpal.adsdkfunctions;

import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;
import com.draratro.songpal.adsdkfunctions.itu.AdItuListener;
import com.draratro.songpal.adsdkfunctions.itu.ITUResponseInfo;
import com.draratro.songpal.adsdkfunctions.itu.InformationToUserClient;

import java.util.List;

/**
 * ItuAdの取得や保存、通知を行う
 */
public class ItuAdManager {

    // InformationToUserClientクラス
    private final InformationToUserClient client;

    // リクエスト前にcancelされた場合
    private boolean canceled = false;

    public ItuAdManager(final InformationToUserClient client) {
        this.client = client;
    }

    /**
     * リクエストを行う
     *
     * @param listener リクエストのイベント
     * @param language 言語コード("ja"など)
     * @param deviceList デバイスリスト
     */
    public void requestItu(RequestItuListener listener, String language, List<String> deviceList) {
        sendRequest(listener, language, deviceList);
    }

    /**
     * ITU用のリクエストを行う
     *
     * @param listener リクエストのイベント
     * @param language 言語コード("ja"など)
     * @param deviceList デバイスリスト
     */
    private void sendRequest(final RequestItuListener listener, final String language,
                             final List<String> deviceList) {
        // A cancel() made before this call is discarded here, so only a cancel that arrives while
        // this request is in flight takes effect.
        canceled = false;
        client.request(new AdItuListener() {
            @Override
            public void onSuccess(ITUResponseInfo info) {

                // The flag is checked when the response arrives, so a cancelled request still runs
                // on the client; only its success is turned into an error.
                if (canceled) {
                    listener.onError(AdErrorParams.REQUEST_CANCELED);
                    return;
                }
                // Saving comes before shouldShow, so the show decision reads the client state
                // after this response has been handed to save.
                client.save(info);
                listener.onSuccess(info, shouldShow());
            }

            @Override
            public void onError(AdErrorParams adErrorParams) {
                listener.onError(adErrorParams);
            }
        }, language, deviceList);
    }

    /**
     * 広告リクエスト制御に関するクリア
     */
    public void release() {
        client.release();
    }

    /**
     * ITU広告の表示要否判断
     *
     * @return ITU広告を表示する場合はtrue
     */
    private boolean shouldShow() {
        long receivedTime = client.getReceivedTime();
        // Shows only when something was received and it is newer than what was read: received 5
        // and read 3 gives true, received 5 and read 5 gives false, and received 0 gives false
        // whatever the read value.
        return client.getReadTime() < receivedTime && receivedTime != 0;
    }

    /**
     * ITUの受信日を取得
     *
     * @return ITUの受信日
     */
    public long getReceivedTime() {
        return client.getReceivedTime();
    }

    /**
     * リクエストしたUrlを取得する
     */
    public String getUrl() {
        return client.getUrl();
    }

    // キャンセル
    public void cancel() {
        // Only sets the flag; the client request is not stopped, and errors are still forwarded
        // because onError never checks it.
        this.canceled = true;
    }

    /**
     * リクエスト時に呼ばれるEventListener
     */
    public interface RequestItuListener {
        /**
         * リクエストが完了したときに呼ばれる
         *
         * @param info 取得したItuAd情報
         * @param shouldShow ITU広告を表示する場合はtrue
         */
        void onSuccess(ITUResponseInfo info, boolean shouldShow);

        /**
         * リクエストエラーが発生した際に呼ばれる
         *
         * @param adErrorParams エラー情報
         */
        void onError(AdErrorParams adErrorParams);
    }
}
