package jp.co.draratro.support_sdk.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * チュートリアルを取得APIレスポンスのBeanクラス
 *
 */
@SuppressWarnings("unused")
public class GetTutorialResponse {

    /**
     * チュートリアル
     */
    @SerializedName("tutorials")
    private List<Object> tutorials;

    /**
     * SDKのバージョン名
     */
    @SerializedName("sdkVer")
    private String sdkVersion;
}
