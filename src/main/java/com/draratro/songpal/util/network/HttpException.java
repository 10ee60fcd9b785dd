/*
 * Checked exception carrying an HttpResponse category and an HTTP status, which default to OK and
 * 200; only throwForResponseCode sets the status.
 */
package com.draratro.songpal.util.network;

public class HttpException extends Exception {
    private HttpResponse response = HttpResponse.OK;
    private int statusCode = 200;

    public HttpResponse getResponse() {
        return this.response;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponse(HttpResponse response) {
        this.response = response;
    }
}
