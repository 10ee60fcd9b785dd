/*
 * Checked exception that carries an integer error code given to its constructor.
 */
package com.draratro.songpal.dsappli;

public class DSappliException extends Exception{
	private final int errorCode;

	public DSappliException(int errorCode){
		this.errorCode=errorCode;
	}
}
