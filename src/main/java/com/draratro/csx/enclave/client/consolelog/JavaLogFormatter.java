/*
 * Formats java.util.logging records as a local timestamp, a colon and the raw message, one record
 * per line.
 */
package com.draratro.csx.enclave.client.consolelog;

import com.draratro.csx.enclave.proguard.Keep;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

@Keep
public class JavaLogFormatter extends Formatter {

	private String timestamp() {
		Calendar cal = Calendar.getInstance();
		// Calendar months count from zero, so one is added; for 5 March at 09:07:03.042 the result
		// is "03-05 09:07:03.042".
		String month = String.format("%02d", cal.get(Calendar.MONTH) + 1);
		String date = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		String hour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));
		String minute = String.format("%02d", cal.get(Calendar.MINUTE));
		String second = String.format("%02d", cal.get(Calendar.SECOND));
		String milli = String.format("%03d", cal.get(Calendar.MILLISECOND));

		return new StringBuffer().append(month).append("-").append(date).append(" ").append(hour).append(":").append(minute).append(":").append(second).append(".").append(milli)
				.toString();
	}

	@Override
	public String format(LogRecord rec) {
		// Uses getMessage directly, so record parameters are not substituted into the text.
		return new StringBuffer().append(timestamp()).append(": ").append(rec.getMessage()).append("\n").toString();
	}
}
