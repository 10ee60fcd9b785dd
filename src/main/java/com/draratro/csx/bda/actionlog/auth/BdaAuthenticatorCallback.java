package com.draratro.csx.bda.actionlog.auth;

/**
 * Callback for BDA authenticators.
 */
public interface BdaAuthenticatorCallback {
}
