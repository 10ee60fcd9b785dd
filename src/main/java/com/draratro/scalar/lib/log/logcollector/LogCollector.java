/*
 * Public entry point: checks its arguments, builds a LogCollectorCore, and forwards logging,
 * flushing and configuration calls to it unchanged.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.Validate;

import org.json.JSONObject;

public class LogCollector {

	private LogCollectorCore core;
	
	public LogCollector(int appId,
			DeviceImplements deviceimplements,
			ApplicationImplements applicationimplements,
			LogStatusNotification notification) throws LogDatabaseException {
		Validate.checkNotNull(deviceimplements, "DeviceImplements cannot be null");
		Validate.checkNotNull(applicationimplements, "ApplicationImplements cannot be null");
		Validate.checkPositive(appId, "appID cannot be negative or zero");
		// appId and both implementation objects are validated before the core is built;
		// notification is passed on unchecked.
		core = new LogCollectorCore(appId, deviceimplements, applicationimplements, notification);
	}

	public LogResult flush() {
		return core.uploadAll();
	}
	
	public LogCollector.LogResult addLog(JSONObject jsonobject) {
		return core.addLog(jsonobject);
	}
	
	public void setLogMode(LogMode logmode) throws LogDatabaseException {
		core.setLogMode(logmode);
	}
		
	public void setUploadOption(UploadOption uploadoption) throws LogDatabaseException {
		core.setUploadOption(uploadoption);
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		core.close();
	}
	
	public enum LogProcess {
		UPLOAD, STORE, DEBUG;
	}

	public enum LogResult {
		OK, QUEUEFULL, OPERATION_FAILED, EVENTCLOSING, DATABASEFULL, LOGMODE_OFF, UNKNOWN, UPLOADFAILED;
	}
	
}
