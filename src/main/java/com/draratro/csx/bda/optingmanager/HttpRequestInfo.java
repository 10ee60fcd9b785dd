package com.draratro.csx.bda.optingmanager;

import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;

import java.util.Map;

/**
 * What one request to the Opting Manager Web API carries: its method, the four path parameters
 * in the order OptingManagerWebApiRequestUtil.buildRequestPath takes them after the base service
 * id, the body (null for GET), the headers and the caller's callback.
 */
class HttpRequestInfo {
    private final HttpRequestType requestType;
    private final String firstPathParam;
    private final String secondPathParam;
    private final String thirdPathParam;
    private final BdaAuthenticator fourthPathParam;
    private final String body;
    private final Map<String, String> headers;
    private final SDPOptingManagerCallback callback;

    HttpRequestInfo(HttpRequestType requestType,
                    String firstPathParam,
                    String secondPathParam,
                    String thirdPathParam,
                    BdaAuthenticator fourthPathParam,
                    String body,
                    Map<String, String> headers,
                    SDPOptingManagerCallback callback) {
        this.requestType = requestType;
        this.firstPathParam = firstPathParam;
        this.secondPathParam = secondPathParam;
        this.thirdPathParam = thirdPathParam;
        this.fourthPathParam = fourthPathParam;
        this.body = body;
        this.headers = headers;
        this.callback = callback;
    }

    public HttpRequestType getRequestType() {
        return requestType;
    }

    public String getFirstPathParam() {
        return firstPathParam;
    }

    public String getSecondPathParam() {
        return secondPathParam;
    }

    public String getThirdPathParam() {
        return thirdPathParam;
    }

    public BdaAuthenticator getFourthPathParam() {
        return fourthPathParam;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public SDPOptingManagerCallback getCallback() {
        return callback;
    }
}
