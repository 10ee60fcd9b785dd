package com.draratro.scalar.lib.log.logcollector;

/**
 * Delimiters for writing an object as text: start and end around it, the separator between
 * pairs, the prefix and suffix around each key and each plain value, and the link between key and
 * value.
 */
public interface ObjectFormat {
	String getStart();
	String getEnd();
	String getSeparator();
	String getKeyPrefix();
	String getKeySuffix();
	String getKeyValueSeparator();
	String getValuePrefix();
	String getValueSuffix();
}
