/*
 * Holds a destination URL parsed from a string at construction, along with a fixed SDK version
 * string; the Gson annotations map them to the JSON keys "url" and "sdkVer".
 */
package jp.co.draratro.support_sdk.response;

import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Browse SolutionsレスポンスのBeanクラス
 */
public class BrowseSolutionsResponse {

    /**
     * SDKのバージョン名
     */
    @SerializedName("sdkVer")
    private String sdkVersion = "2.16.2";

    /**
     * 遷移先のURL
     */
    @SerializedName("url")
    private URL url;

    public BrowseSolutionsResponse(final String urlString) throws MalformedURLException {
        // A string with no known protocol makes this throw, so no instance is created.
        this.url = new URL(urlString);
    }

    /**
     * 遷移先のURLを取得する
     *
     * @return URL
     */
    public URL getUrl() {
        return url;
    }
}
