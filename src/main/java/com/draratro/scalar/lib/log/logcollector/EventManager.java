/*
 * Schedules log uploads from events handled on a ThreadManager worker: raiseEvent queues each
 * LogEvent at most once and calls resume(), and doWork drains the queue in order, sending each
 * kind to its handler. Handlers chain: STOREADD (once enough logs are stored) and TIMEUP record a
 * cutoff time and raise CONTINUE, which uploads up to that cutoff. UPLOADFAIL starts network
 * monitoring, while NETWORKCONNECTED stops it and raises STOREADD. CONFIG_CHANGE stops monitoring
 * when logging is off and otherwise raises STOREADD.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class EventManager extends ThreadManager {
	public enum LogEvent {
		STOREADD, UPLOADFAIL, NETWORKCONNECTED, TIMEUP, CONTINUE, CONFIG_CHANGE;
	}

	private LogCollectorCore core;
	/**
	 * Upload cutoff written by the STOREADD and TIMEUP handlers just before they raise CONTINUE,
	 * which reads it; starts at 0.
	 */
	private long timestamp;
	/**
	 * Bounded at 100, but raiseEvent refuses an event already queued, so it never holds more than
	 * one of each of the six kinds.
	 */
	private BlockingQueue<LogEvent> eventQueue;
	private boolean enabled;
	NetworkMonitor networkMonitor;

	EventManager(LogCollectorCore core) {
		super("EventManager");
		Validate.checkNotNull(core, "SonyLogCore cannot be null");
		this.core = core;
		this.enabled = true;
		this.timestamp = 0;
		this.eventQueue = new ArrayBlockingQueue<LogEvent>(100);
	}

	private void handleStoreAdd() {
		ShowDebugLog.logDebug("LOG",
		"EventManager::job Processing Event EVENT_STOREADD ");
		UploadOption option = core.getUploadOption();
		if (option.getUploadMode() == LogUploadMode.UPLOADBYSIZE) {
			int storeCount = core.getDatabaseSize();
			long uploadSize = option.getUploadSize();
			ShowDebugLog.logDebug(
					"LOG",
					"EventManager::job Proceeding with Event EVENT_STOREADD : "
							+ storeCount);
			// For example, with upload size 10, 12 stored logs set the cutoff to now and queue
			// CONTINUE, while 3 stored logs do nothing.
			if (storeCount >= uploadSize) {
				timestamp = core.getDeviceTime();
				ShowDebugLog.logDebug("LOG",
				"EventManager::job Size Exceeded at EVENT_STOREADD ");
				raiseEvent(LogEvent.CONTINUE);
			}
		}
	}

	private void handleUploadFail() {
		ShowDebugLog.logDebug("LOG",
		"EventManager::job Processing Event EVENT_UPLOADFAIL ");
		if (networkMonitor != null) {
			// Monitoring stays on until NETWORKCONNECTED, CONFIG_CHANGE with logging off, any
			// raise while logging is off, or close stops it.
			networkMonitor.startMonitoring();
		}
	}

	private void handleNetworkConnected() {
		if (networkMonitor != null) {
			networkMonitor.stopMonitoring();
		}
		UploadOption option = core.getUploadOption();
		if (option.getUploadMode() == LogUploadMode.UPLOADBYSIZE) {
			raiseEvent(LogEvent.STOREADD);
		} else {
			throw new IllegalStateException("Unknown logMode is added");
		}
	}

	private void handleTimeUp() {
		timestamp = core.getDeviceTime();
		raiseEvent(LogEvent.CONTINUE);
	}

	private void handleContinue() {
		core.uploadUpto(timestamp, core.getLogLimit());
	}

	private void handleConfigChange() {
		LogMode mode = core.getLogMode();
		if (mode == LogMode.OFF) {
			if (networkMonitor != null) {
				networkMonitor.stopMonitoring();
			}
		} else {
			UploadOption option = core.getUploadOption();
			if (option.getUploadMode() == LogUploadMode.UPLOADBYSIZE) {
				raiseEvent(LogEvent.STOREADD);
			} else {
				throw new IllegalStateException("Unknown logMode is added");
			}
		}
	}

	public synchronized LogCollector.LogResult raiseEvent(LogEvent event) {
		// A closed manager still accepts CONTINUE and STOREADD; every other kind returns
		// EVENTCLOSING without being queued.
		if (isClosed()) {
			if (event != LogEvent.CONTINUE && event != LogEvent.STOREADD) {
				ShowDebugLog.logDebug("LOG",
						"EventManager::event EVENT NOT LOADED");
				return LogCollector.LogResult.EVENTCLOSING;
			}
		}
		LogCollector.LogResult result;
		LogMode mode = core.getLogMode();
		// With logging off nothing is queued and pending events are discarded, yet the result is
		// OK.
		if (mode == LogMode.OFF) {
			if (networkMonitor != null) {
				networkMonitor.stopMonitoring();
			}
			eventQueue.clear();
			result = LogCollector.LogResult.OK;
		} else {
			if (!enabled) {
				result = LogCollector.LogResult.OK;
			} else {
				ShowDebugLog.logDebug("LOG",
				"EventManager::event Raised Event " + event);
				// A failed upload clears the queue first, so events raised before it are dropped
				// and monitoring takes over.
				if (event == LogEvent.UPLOADFAIL) {
					synchronized (eventQueue) {
						eventQueue.clear();
					}
				}
				if (eventQueue.contains(event)) {
					ShowDebugLog.logDebug("LOG",
					"EventManager::event Event already raised");
					result = LogCollector.LogResult.OK;
				} else {
					boolean flag = eventQueue.offer(event);
					// The worker is woken even when offer failed, letting it drain the full queue.
					resume();
					if (flag) {
						result = LogCollector.LogResult.OK;
					} else {
						ShowDebugLog.logDebug("LOG",
						"EventManager::event Could not add event ");
						result = LogCollector.LogResult.QUEUEFULL;
					}
				}
			}
		}
		return result;
	}

	public void startThread() {
		if (networkMonitor != null) {
			networkMonitor.stopMonitoring();
			networkMonitor.release();
		}
	}

	public void setNetworkMonitor(NetworkMonitor networkmonitor) {
		networkMonitor = networkmonitor;
	}

	@Override
	public void close() {
		super.close();
		startThread();
	}

	public boolean suspend() {
		return eventQueue.isEmpty();
	}

	@Override
	public void doWork() {
		// Handlers that raise events add to this same queue, so a chain such as STOREADD then
		// CONTINUE completes within one call.
		while (!eventQueue.isEmpty()) {
			LogEvent report = null;
			synchronized (eventQueue) {
				if (!eventQueue.isEmpty()) {
					report = eventQueue.poll();
				}
			}
			switch (report) {
				case STOREADD:
					handleStoreAdd();
					break;
				case UPLOADFAIL:
					handleUploadFail();
					break;
				case NETWORKCONNECTED:
					handleNetworkConnected();
					break;
				case TIMEUP:
					handleTimeUp();
					break;
				case CONTINUE:
					handleContinue();
					break;
				case CONFIG_CHANGE:
					handleConfigChange();
					break;
				default:
					throw new IllegalStateException(
					"Unknown Event added");
			}
		}
	}
}
