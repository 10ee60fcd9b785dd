package com.draratro.csx.bda.optingmanager;

/**
 * Http request method for Opting Manager Web API.
 */
enum HttpRequestType {
    /**
     * HttpRequestTask sends any value other than GET or POST as PATCH.
     */
    POST, GET, PATCH
}
