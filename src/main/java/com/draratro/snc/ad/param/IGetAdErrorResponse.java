package com.draratro.snc.ad.param;

/**
 * Error details for a failed ad request: message text and causing exception.
 */
public interface IGetAdErrorResponse {
    /**
     * ゲッター。getMessage <br/>
     *
     * @return Message
     */
    String getMessage();

    /**
     * ゲッター。getException <br/>
     *
     * @return Exception
     */
    Exception getException();
}
