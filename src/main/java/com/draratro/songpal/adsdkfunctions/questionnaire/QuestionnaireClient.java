/*
 * Ad backend for questionnaires: request answers asynchronously through the listener, stop and
 * pause end work, and three methods manage the stored re-display date.
 */
package com.draratro.songpal.adsdkfunctions.questionnaire;

import java.util.List;

public interface QuestionnaireClient {

    // 広告を取得する
    void request(final AdQuestionnaireListener listener, final String language, final List<String> devices);

    // 広告取得をストップする
    void stop();

    // 広告取得を一時停止する
    void pause();

    // 再表示日付を保存する
    void setLimitedDate(long reDisplayTime);

    // 再表示日付をクリアする
    void clearLimitedDate();

    // 再表示日付を取得する
    long getLimitedDate();
}
