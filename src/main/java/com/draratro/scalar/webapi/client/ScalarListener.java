/*
 * Callback pair used to deliver either a JSON response or an error code.
 */
package com.draratro.scalar.webapi.client;

import org.json.JSONObject;

public abstract interface ScalarListener
{
  public abstract void onError(int errorCode);

  public abstract void onResponse(JSONObject response);
}
