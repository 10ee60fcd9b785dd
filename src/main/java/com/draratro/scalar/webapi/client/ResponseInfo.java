/*
 * Holds the outcome of one HTTP post: a result code that starts as Ok and a JSON body that starts
 * empty. httpPost sets the code, mapping HTTP failures through setResultCodeFromHttpException, and
 * stores the parsed body only while the code is still Ok.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

class ResponseInfo {

    private int mCode;
    /** JSON formatted body */
    private JSONObject response;

    ResponseInfo() {
        // The empty body keeps getResponse and toString usable even when no reply was parsed.
        response = new JSONObject();
        mCode = ResultCode.Ok;
    }

    public int getCode() {
        return mCode;
    }

    JSONObject getResponse() {
        return response;
    }

    void setCode(int mCode) {
        this.mCode = mCode;
    }

    void setResponse(JSONObject response) {
        this.response = response;
        if (ScalarLogger.isEnabled) {
            ScalarLogger.v(response.toString());
        }
    }

    /**
     * Set a proper error code corresponding to the given HTTP exception.
     * 
     * @param httpException the exception to handle. It includes the information about HTTP
     *            error/exception.
     */
    void setResultCodeFromHttpException(HttpException httpException) {
        // Only the listed HTTP outcomes keep a specific code; every other outcome becomes the
        // generic Error.
        switch (httpException.getResponse()) {
            case OK:
                mCode = ResultCode.Ok;
                break;

            case Unauthorized:
                mCode = ResultCode.Unauthorized;
                break;

            case Forbidden:
                mCode = ResultCode.Forbidden;
                break;

            case ServiceUnavailable:
                mCode = ResultCode.ServiceUnavailable;
                break;

            case SocketTimeoutError:
                mCode = ResultCode.SocketTimeout;
                break;

            default:
                mCode = ResultCode.Error;
                break;
        }
    }

    @Override
    public String toString() {
        return "code: " + mCode + ", body: " + response.toString();
    }
}
