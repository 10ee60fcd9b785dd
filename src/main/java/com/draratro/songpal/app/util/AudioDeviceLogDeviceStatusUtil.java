/*
 * Fetches a status string for audio device logging from a URL held in the app's string resources,
 * and maps the default locale to the language code that API expects. Each fetch submits one task
 * to ThreadProvider; the task performs a blocking HTTP GET and then calls either onSuccess or
 * onFailure on the supplied Callback.
 */
package com.draratro.songpal.app.util;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.view.functions.devicesetting.audiodevicelog.AudioDeviceLogDisplayLanguage;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.HttpClient;
import com.draratro.songpal.util.network.HttpException;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 音声デバイスログの能動情報を取得する為のユーティリティ
 */
public final class AudioDeviceLogDeviceStatusUtil {

    // 10秒でとりあえず
    private static final int TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

    /**
     * 音声デバイスログの能動情報を取得する。
     *
     * @param callback 取得完了時のコールバック。ただしAPIの呼び出しスレッド上での呼び出しが
     * 行なわれない場合がある。
     */
    @AnyThread
    public static void fetch(@NonNull final Callback callback) {
        // Applies the default 10-second limit.
        fetch(callback, TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * 音声デバイスログの能動情報を取得する。
     *
     * @param callback 取得完了時のコールバック。ただしAPIの呼び出しスレッド上での呼び出しが
     * 行なわれない場合がある。
     */
    @AnyThread
    public static void fetch(@NonNull final Callback callback, final long timeout, @NonNull final TimeUnit unit) {
        // The request blocks, so it runs on a ThreadProvider thread, and the callback is invoked
        // there rather than on the caller's thread.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeout is converted to milliseconds here; for example, 5 seconds
                    // becomes 5000.
                    callback.onSuccess(requestStatus(unit.toMillis(timeout)));
                } catch (HttpException e) {
                    // Only HttpException reaches onFailure; no other exception is caught here.
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * APIを呼ぶ。音声デバイスログの能動情報を取得する。
     *
     * @param timeoutMillis APIタイムアウト時間
     * @return 音声デバイスログの能動情報
     */
    @AnyThread
    @Nullable
    private static String requestStatus(long timeoutMillis) throws HttpException {
        // The endpoint is a string resource, so it is read through the application context.
        String urlStr = SongPal.getAppContext().getString(R.string.URL_AUDIO_DEVICE_LOG_STATUS);

        // The same value is passed for both timeout arguments and narrowed to int, so a
        // millisecond count above Integer.MAX_VALUE does not keep its value.
        return new HttpClient().httpGetWithTimeouts(urlStr, (int) timeoutMillis, (int) timeoutMillis);
    }

    /**
     * ステータス取得時のコールバック。
     */
    public interface Callback {
        /**
         * ステータス取得が成功した時に呼ばれる。
         *
         * @param status ステータス
         */
        @AnyThread
        void onSuccess(@NonNull String status);

        /**
         * ステータス取得が失敗した時に呼ばれる。
         *
         * @param e 例外
         */
        @AnyThread
        void onFailure(@NonNull HttpException e);
    }

    /**
     * 能動情報のAPI用言語指定文字列を取得する。
     *
     * @return 言語指定文字列
     */
    @NonNull
    public static String getLanguageCode() {
        // Resolves the display language from the default locale. The cases below replace the
        // enum's own code for languages whose API spelling differs.
        AudioDeviceLogDisplayLanguage displayLanguage = AudioDeviceLogDisplayLanguage.fromLocale(Locale.getDefault());
        String code;
        switch (displayLanguage) {
            case US_ENGLISH:
                // アメリカ英語は"en"として問い合わせる
                code = "en";
                break;
            case ENGLISH:
                // 英語は"en-intl"
                code = "en-intl";
                break;
            case KOREAN:
                // 韓国語は"kr"
                code = "kr";
                break;
            case TRADITIONAL_CHINESE:
                // 繁体字中国語は"zh-hant"として問い合わせる
                code = "zh-hant";
                break;
            case SIMPLIFIED_CHINESE:
                // 中国語は"zh"として問い合わせる
                code = "zh";
                break;
            case BRAZILIAN_PORTUGUESE:
                // ブラジルポルトガル語は"pt-br"として問い合わせる
                code = "pt-br";
                break;
            // Any language without a case above uses the code carried by its enum constant
            // unchanged.
            default:
                code = displayLanguage.getCode();
                break;
        }
        return code;
    }

}
