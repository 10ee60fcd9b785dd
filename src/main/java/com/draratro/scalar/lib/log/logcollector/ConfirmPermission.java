package com.draratro.scalar.lib.log.logcollector;

/**
 * The application's answer to whether a log may be sent: yes, no, or the question could not be
 * settled now (the log is kept for a later try).
 */
public enum ConfirmPermission {
	ACCEPTED, DENIED, ACCESS_FAIL;
}
