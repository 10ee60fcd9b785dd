package com.draratro.scalar.lib.log.logcollector;

/**
 * The outcome of sending one log: sent, a failure to retry later, a log the server will never
 * take, or a log the user does not permit to be sent.
 */
public enum SendResult {
	UPLOADED, FAIL, ILLEGAL_FORMAT, PERMITTION_DENIED;
}
