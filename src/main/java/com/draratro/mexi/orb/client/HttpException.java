/*
 * Checked exception carrying either an HTTP status code or a Status integer.
 */
package com.draratro.mexi.orb.client;

class HttpException extends Exception {

	private final int statusCode;

	HttpException(int statusCode) {
		this.statusCode = statusCode;
	}

	int getStatusCode() {
		return statusCode;
	}
}
