package com.draratro.scalar.lib.log.logcollector;

/**
 * Delimiters and item pattern for writing a collection as text.
 */
public interface ArrayFormat {
	String getPrefix();
	String getSuffix();
	String getSeparator();
	String getKeyValueSeparator();
	String getItemFormat();
}
