/*
 * Lists the reasons an HttpException can carry; HttpClient sets one per failure, covering HTTP
 * status codes as well as network, SSL, timeout and application errors.
 */
package com.draratro.scalar.webapi.client;

/*
 * 
 * ＜HttpResponseクラス＞
 * 
 *      本Webapiクライアント処理の基礎となるHTTP通信でのリクエストに対する
 *      受信レスポンスを取得し、該当するステータスコードを返します。
 * 
 */
/* package */enum HttpResponse {

    OK,
    Created,
    BadRequest,
    Unauthorized,
    Forbidden,
    NotFound,
    NotAcceptable,
    RequestTimeout,
    RequestEntityTooLarge,
    InternalServerError,
    NotImplemented,
    ServiceUnavailable,
    SocketTimeoutError,
    SSLException,
    NetworkError,
    ApplicationException,
    Unknown;

}
