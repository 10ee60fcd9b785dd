/*
 * Sends each severity to the matching android.util.Log call and passes the tag unchanged.
 */
package com.draratro.csx.enclave.client.consolelog;

public class AndroidLogger implements ILog {
	/**
	 * Concatenating with an empty string turns a null message into the text "null", so the
	 * platform call never gets null.
	 */
	private String stringOf(String msg) {
		return msg + "";
	}

	@Override
	public void warning(String tag, String msg) {
		android.util.Log.w(tag, stringOf(msg));
	}

	@Override
	public void error(String tag, String msg) {
		android.util.Log.e(tag, stringOf(msg));
	}

	@Override
	public void info(String tag, String msg) {
		android.util.Log.i(tag, stringOf(msg));
	}

	@Override
	public void verbose(String tag, String msg) {
		android.util.Log.v(tag, stringOf(msg));
	}

	@Override
	public void debug(String tag, String msg) {
		android.util.Log.d(tag, stringOf(msg));
	}
}
