/*
 * Holds the active log mode, upload option and block size, loaded from ConfigStorageManager at
 * construction and written back by each setter. When settings are absent, load writes defaults:
 * mode ON, UPLOADBYSIZE, upload size 10 and block size 20. Otherwise each stored string is parsed
 * as an integer code. getUploadOption hands out a copy, so changes go through setUploadOption.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

public class LogConfig {

	private ConfigStorageManager storage;
	// ロード時に設定
	private LogMode logMode;
	private UploadOption uploadOption;
	private int blockSize;
	
	public LogCollector.LogResult setDefaults() {
		LogCollector.LogResult result = storage.saveConfig("LOG_MODE", String.valueOf(LogMode.ON.getCode()));
		if (result != LogCollector.LogResult.OK) {
			return result;
		}
		logMode = LogMode.ON;
		
		result = storage.saveConfig("UPLOAD_MODE", String.valueOf(LogUploadMode.UPLOADBYSIZE.getCode()));
		if (result != LogCollector.LogResult.OK) {
			return result;
		}
		result = storage.saveConfig("UPLOAD_SIZEVALUE", String.valueOf(10L));
		if (result != LogCollector.LogResult.OK) {
			return result;
		}
		if (uploadOption.getUploadMode() == LogUploadMode.UPLOADBYSIZE) {
			uploadOption.setUploadSize(10L);
		}
		result = storage.saveConfig("LOG_BLOCKSIZE", String.valueOf(20));
		if (result != LogCollector.LogResult.OK) {
			return result;
		}
		
		ShowDebugLog.logDebug("LOG", "LogConfig::setDefaults Config Set to defaults");
		blockSize = 20;
		return result;
	}
		
	private void load() throws LogDatabaseException {
		storage.createTable();
		ShowDebugLog.logDebug("LOG",
				"LogConfig::initialize Check for Config entries");

		uploadOption = new UploadOption();
		String value = storage.getConfig("LOG_BLOCKSIZE");
		// LOG_BLOCKSIZE is the last key setDefaults writes, and it stops at the first failure, so
		// its absence means the table lacks a complete set of settings.
		if (value == null) {
			ShowDebugLog.logDebug("LOG",
					"LogConfig::initialize Initializing Config Table");
			LogCollector.LogResult result = setDefaults();
			if (result != LogCollector.LogResult.OK) {
				throw new LogDatabaseException("Config defaults could not be saved: " + result);
			}
			return;
		}
		
		value = storage.getConfig("LOG_MODE");
		// Values are stored as integer codes; a missing or non-numeric one makes Integer.parseInt
		// throw NumberFormatException.
		logMode = LogMode.fromCode(Integer.parseInt(value));
		value = storage.getConfig("UPLOAD_MODE");
		uploadOption.setUploadMode(LogUploadMode.fromCode(Integer.parseInt(value)));
		switch (uploadOption.getUploadMode()) {
		case UPLOADBYSIZE:
			value = storage.getConfig("UPLOAD_SIZEVALUE");
			uploadOption.setUploadSize(Integer.parseInt(value));
			value = storage.getConfig("LOG_BLOCKSIZE");
			blockSize = Integer.parseInt(value);
			break;
		default:
			throw new IllegalStateException("Unknown upload mode");
		}
	}
	
	// ログの有効/無効設定。
	public void setLogMode(LogMode logmode) throws LogDatabaseException {
		// Persisted before the field changes, so a database error leaves the in-memory mode as it
		// was.
		storage.updateConfig("LOG_MODE", String.valueOf(logmode.getCode()));
		this.logMode = logmode;
	}
	
	public void setUploadOption(UploadOption uploadoption) throws LogDatabaseException {
		LogUploadMode mode = uploadoption.getUploadMode();
		storage.updateConfig("UPLOAD_MODE", String.valueOf(mode.getCode()));
		uploadOption.setUploadMode(mode);
		switch (mode) {
		case UPLOADBYSIZE:
			storage.updateConfig("UPLOAD_SIZEVALUE", String.valueOf(uploadoption.getUploadSize()));
			uploadOption.setUploadSize(uploadoption.getUploadSize());
			break;
		default:
			throw new IllegalStateException("Unknown upload mode is defined:"
					+ uploadOption.getUploadMode());
		}
	}
		
	public LogMode getLogMode() {
		return logMode;
	}
	
	public UploadOption getUploadOption() {
		// Returns a copy, so callers cannot change the held option without going through
		// setUploadOption.
		return new UploadOption(uploadOption.getUploadMode(), uploadOption.getUploadSize());
	}

	public int getBlockSize() {
		return blockSize;
	}
	
	LogConfig(ConfigStorageManager configStorageManager) throws LogDatabaseException {
		Validate.checkNotNull(configStorageManager, "ConfigStorageManager cannot be null");
		storage = configStorageManager;
		// Loading here means the getters are populated once construction succeeds; load failures
		// propagate to the caller.
		load();
	}
}
