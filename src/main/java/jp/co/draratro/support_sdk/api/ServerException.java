/*
 * An IOException that also keeps a numeric code, readable within the package.
 */
package jp.co.draratro.support_sdk.api;

import java.io.IOException;

public class ServerException extends IOException {
    final int code;

    public ServerException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }
}
