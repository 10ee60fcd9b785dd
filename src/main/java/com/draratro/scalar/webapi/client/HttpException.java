/*
 * Checked exception that carries the HttpResponse reason for an HttpClient failure. The reason
 * starts as OK and is set by the thrower before the exception is raised.
 */
package com.draratro.scalar.webapi.client;

/*
 * 
 * ＜HttpExceptionクラス＞
 * 
 *      本Webapiクライアントにおいて、httpのクライアント処理から
 *      発行されたExceptionから発生したHttpResponseを保持します。
  */
/* package */class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /** 通信処理に伴う例外(エラー)要因 */
    private HttpResponse mResponse = HttpResponse.OK;

    /* package */HttpException() {
    }

    /* package */HttpResponse getResponse() {
        return mResponse;
    }

    /* package */void setResponse(final HttpResponse response) {
        mResponse = response;
    }
}
