/*
 * Describes the getTutorial call, sent with POST to /api/v1/getTutorial and naming
 * GetTutorialResponse as its reply class.
 */
package jp.co.draratro.support_sdk.request;

import jp.co.draratro.support_sdk.response.GetTutorialResponse;

public class GetTutorialRequest implements Request<GetTutorialResponse> {

    @Override
    public Class<GetTutorialResponse> getResponseClass() {
        return GetTutorialResponse.class;
    }

    @Override
    public String getPath() {
        return "/api/v1/getTutorial";
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}
