package com.draratro.scalar.lib.log.logcollector;

/**
 * Delimiters for writing an array as text: start and end around it, the separator between
 * values, and the prefix and suffix around each plain value.
 */
public interface ArrayFormat {
	String getStart();
	String getEnd();
	String getSeparator();
	String getValuePrefix();
	String getValueSuffix();
}
