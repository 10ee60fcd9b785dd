package com.amazon.identity.auth.device.api.authorization;

/**
 * Stand-in for Login with Amazon (a sign-in service that cannot be had): a granted
 * authorization code with the client id and redirect URI it was granted for.
 */
public class AuthorizeResult {

    private final String authorizationCode;
    private final String clientId;
    private final String redirectUri;

    public AuthorizeResult(String authorizationCode, String clientId, String redirectUri) {
        this.authorizationCode = authorizationCode;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectUri;
    }
}
