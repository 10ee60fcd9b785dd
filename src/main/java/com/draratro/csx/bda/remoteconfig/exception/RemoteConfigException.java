/*
 * Remote config error type; both constructors hand the message, and optionally a cause, straight
 * to ActionLogException.
 */
package com.draratro.csx.bda.remoteconfig.exception;

import com.draratro.csx.bda.actionlog.exception.ActionLogException;

public class RemoteConfigException extends ActionLogException {

    public RemoteConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public RemoteConfigException(final String message) {
        super(message);
    }
}
