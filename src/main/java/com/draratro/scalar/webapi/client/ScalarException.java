/*
 * Checked exception that carries an int result code, which is 0 unless a code is given.
 */
package com.draratro.scalar.webapi.client;

public class ScalarException extends Exception
{
  private static final long serialVersionUID = 1L;
  int mResultCode = 0;

  public ScalarException()
  {
  }

  public ScalarException(int resultCode)
  {
    mResultCode = resultCode;
  }

  public int getResultCode()
  {
    return mResultCode;
  }
}
