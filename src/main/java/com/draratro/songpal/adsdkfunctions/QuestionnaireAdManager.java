/*
 * Gates questionnaire ad requests on a re-display date stored by a QuestionnaireClient, relays the
 * results, and lets callers cancel, postpone or stop. requestQuestionnaire first asks needDisplay
 * whether the current time is past the stored date. If it is not, and debug is off, it reports
 * NO_DISPLAY_REQUIRED without contacting the client. Debug mode clears the date and always
 * requests. setLimitedDate stores a new date and stops the client, so normal requests are refused
 * until that time passes.
 */
package com.draratro.songpal.adsdkfunctions;

import com.draratro.songpal.adsdkfunctions.common.AdErrorParams;
import com.draratro.songpal.adsdkfunctions.questionnaire.AdQuestionnaireListener;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireClient;
import com.draratro.songpal.adsdkfunctions.questionnaire.QuestionnaireResponseInfo;
import com.draratro.songpal.util.SpLog;

import java.util.List;

/**
 * Questionnaire広告の取得や保存、通知を行う
 */
public class QuestionnaireAdManager {

    /** TAG */
    private static final String TAG = QuestionnaireAdManager.class.getSimpleName();

    // QuestionnaireAdクライアント
    private QuestionnaireClient client;

    // リクエスト前にcancelされた場合
    private boolean canceled = false;

    public QuestionnaireAdManager(QuestionnaireClient client){
        this.client = client;
    }

    /**
     * Questionnaire用のリクエストを行う
     *
     * @param listener リクエストのイベント
     * @param language 言語コード("ja"など)
     * @param deviceList デバイスリスト
     * @param isDebug trueの場合は再表示日付に関係なくリクエストする
     */
    public void requestQuestionnaire(final RequestQuestionnaireListener listener,
                                     final String language, final List<String> deviceList, final boolean isDebug) {

        // Example: stored date 2000 and current time 1500 make needDisplay false, so the request
        // is refused unless isDebug is true.
        if (!needDisplay() && !isDebug) {
            SpLog.debug(TAG, "No needs display!");
            listener.onError(AdErrorParams.NO_DISPLAY_REQUIRED);
            return;
        }

        if (isDebug) {
            // With the Android client the cleared date is 0, so later non-debug requests also pass
            // needDisplay until a new date is set.
            resetDisplayTime();
        }

        // Resetting here drops any earlier cancel(); only a cancel during this request affects it.
        canceled = false;
        client.request(new AdQuestionnaireListener() {

            @Override
            public void onSuccess(QuestionnaireResponseInfo info) {

                // Only successes are turned into REQUEST_CANCELED; errors from a cancelled request
                // still pass through as they are.
                if (canceled) {
                    listener.onError(AdErrorParams.REQUEST_CANCELED);
                } else {
                    listener.onSuccess(info);
                }
            }

            @Override
            public void onError(AdErrorParams adErrorParams) {
                listener.onError(adErrorParams);
            }
        }, language, deviceList);
    }

    // 広告クライアントのクリア
    public void release() {
        // Pause comes first because the Android client's pause also cancels the pending Report
        // send, which stop alone does not touch.
        client.pause();
        client.stop();
    }

    // 再表示日付を保存し、リクエストを停止する
    public void setLimitedDate(long displayPeriod) {
        client.setLimitedDate(displayPeriod);
        client.stop();
    }

    public void resetDisplayTime() {
        client.clearLimitedDate();
    }

    // 現在時刻が再表示日付を過ぎているかを判定する
    public boolean needDisplay() {
        // The comparison is strict, so a current time equal to the stored date is not yet due; a
        // cleared or unset date of 0 is due at any real clock time.
        long currentTime = System.currentTimeMillis();
        SpLog.debug(TAG, "Current Time: " + currentTime + ", ReDisplay Time: " + client.getLimitedDate() + ", NeedDisplay = " + (currentTime > client.getLimitedDate()));
        return currentTime > client.getLimitedDate();
    }

    // キャンセル
    public void cancel() {
        this.canceled = true;
    }

    public interface RequestQuestionnaireListener {

        // リクエストが完了した場合
        void onSuccess(QuestionnaireResponseInfo info);

        // リクエストエラーが発生した際に呼ばれる
        void onError(AdErrorParams adErrorParams);
    }

}
