package com.amazon.identity.auth.device;

/**
 * Stand-in for Login with Amazon (a sign-in service that cannot be had): the error an
 * authorization ends with.
 */
public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }
}
