/*
 * Application contract supplying a permission object built from JSON, a log format and a sender.
 */
package com.draratro.scalar.lib.log.logcollector;

import org.json.JSONObject;

public interface ApplicationImplements {
	ConfirmPermission getConfirmPermission(JSONObject jsonobject);
	LogFormat getLogFormat();
	Sender getSender();
}
