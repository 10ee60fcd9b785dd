/*
 * Outcome categories that an HttpException carries, set by HttpClient from HTTP status codes or
 * from connection, SSL, timeout and application failures.
 */
package com.draratro.songpal.util.network;

public enum HttpResponse {
    OK,
    Created,
    BadRequest,
    Unauthorized,
    Forbidden,
    NotFound,
    MethodNotAllowed,
    NotAcceptable,
    RequestTimeout,
    ApiServiceTerminated,
    RequestEntityTooLarge,
    InternalServerError,
    NotImplemented,
    ServiceUnavailable,
    Unknown,
    NetworkError,
    ApplicationException,
    SocketTimeoutError,
    SSLException
}
