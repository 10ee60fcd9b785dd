/*
 * A ServerException that keeps the redirect target; for example, code 301 gives the message "HTTP
 * redirect 301 to " followed by the URL.
 */
package jp.co.draratro.support_sdk.api;

public class ServerRedirectException extends ServerException {
    private final String redirectUrl;

    public ServerRedirectException(int code, String redirectUrl) {
        super(code, "HTTP redirect " + code + " to " + redirectUrl);
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
