/*
 * Holds a log version whose getter is required and allows one to eight digits or dots.
 */
package com.draratro.csx.bda.format.actionlog;

public class ActionLogBase {
	
	private String logVersion = null;
	
	public ActionLogBase() {
		super();
	}
	

    @Restriction(required = true, pattern="^[0-9.]{1,8}$")
	public String getLogVersion() {
		return logVersion;
	}

}
