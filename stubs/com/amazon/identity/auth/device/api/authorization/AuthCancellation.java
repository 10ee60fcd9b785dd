package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon (a sign-in service that cannot be had): a cancelled
 * authorization.
 */
public class AuthCancellation {

    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
