/*
 * Adds a completion callback to BaseListener. ScalarCore ends its service setup with either this
 * or onFailure.
 */
package com.draratro.scalar.webapi.client;

public abstract interface SimpleListener extends BaseListener
{
  public abstract void onCompleted();
}
