package com.draratro.csx.quiver.core.http;

/**
 * Whether server certificates are checked against their revocation lists.
 */
public enum CrlCheckPolicy {
    NO_CHECK,
    CHECK
}
