package jp.co.draratro.support_sdk.server;

/**
 * サーバー接続の情報をまとめたクラス
 * baseURLなど、SDK利用先のサーバーによって変化する情報をまとめる。
 *
 */
public interface Server {

    /**
     * 利用するリクエストフォーマットを定義するEnum Class。
     */
    enum RequestFormat {
        /**
         * Json形式。
         */
        JSON,
        /**
         * parameter=value&....形式。
         */
        FIELDS;
    }

    /**
     * 利用するリクエストフォーマットを返す。
     *
     * @return requestFormat
     */
    RequestFormat getRequestFormat();

    /**
     * 利用可能かの状態を返す。
     *
     * @return true - 利用可能, false - 利用不可能
     */
    boolean isAvailable();

    /**
     * サーバーのベースURLを取得する。
     *
     * @return ベースURL
     */
    String getBaseUrl();
}
