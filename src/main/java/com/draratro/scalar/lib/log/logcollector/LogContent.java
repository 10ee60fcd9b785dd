/*
 * Ordered list of name/value pairs used as a database row: addField rejects null and empty names
 * and null values, each pair is stored as a new LogSet, and getSets hands out new LogSet objects
 * rather than the stored ones. Duplicate names are kept; getValue scans in order and returns the
 * first match, or null for a null or unknown name.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.Validate;

import java.util.ArrayList;
import java.util.List;

public class LogContent {
	private List<LogSet> fields;

	private void addSet(LogSet set) {
		LogSet set_copy = new LogSet(set);
		fields.add(set_copy);
	}

	public String getValue(String name) {
		if(name == null)
		{
		    return null;
        }

		for (LogSet set : fields) {
			if (name.equals(set.name) == true) {
				return set.value;
			}
		}
		return null;
	}

	public List<LogSet> getSets() {
		List<LogSet> returnList = new ArrayList<LogSet>();
		for (LogSet set : fields) {
			returnList.add(new LogSet(set));
		}
		return returnList;
	}

	public void addField(String name, String value) {
		Validate.checkNotNull(name, "LogContent name should not be null");
		Validate.checkNotNull(value, "LogContent value should not be null");
		if ("".equals(name)) {
			throw new IllegalArgumentException("Field name should NOT be empty string.");
		}

		LogSet set = new LogSet();
		set.name = name;
		set.value = value;
		addSet(set);
	}

	public LogContent() {
		fields = new ArrayList<LogSet>();
	}
}
