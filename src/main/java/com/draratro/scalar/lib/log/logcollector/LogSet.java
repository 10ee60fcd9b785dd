package com.draratro.scalar.lib.log.logcollector;

/**
 * One name/value pair of a LogContent: a column name and its value.
 */
public class LogSet {
	public String name;
	public String value;

	public LogSet() {
	}

	public LogSet(LogSet other) {
		this.name = other.name;
		this.value = other.value;
	}
}
