package com.draratro.snc.ad.sender;

/**
 * Which HTTP request a RequestCallback reports on.
 */
public enum RequestCallbackType {
    REPORT,
    AUDIT,
    BEACON
}
