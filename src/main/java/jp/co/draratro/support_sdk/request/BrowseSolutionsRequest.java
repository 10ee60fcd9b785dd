/*
 * Describes the browseSolutions call, sent with POST to /api/v1/browseSolutions and naming
 * BrowseSolutionsResponse as its reply class.
 */
package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.BrowseSolutionsResponse;

public class BrowseSolutionsRequest implements Request<BrowseSolutionsResponse> {

    @Override
    public Class<BrowseSolutionsResponse> getResponseClass() {
        return BrowseSolutionsResponse.class;
    }

    @Override
    public String getPath() {
        return "/api/v1/browseSolutions";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
