package com.draratro.csx.enclave.client;

import org.json.JSONObject;

/**
 * The int results are passed through unchanged from the native library; getApi returns null when
 * the interface is unknown or unavailable.
 */
public interface IEnclaveWrapperNg
{
  int exit();

  int setApiKey(String apiKey);

  int init(JSONObject initializeOptions, Object reserved);

  <T extends IClientApiNg> T getApi(Class<T> cls);

  /**
   * Puts the wrapper's information into info[0]; it stays null when the wrapper has none.
   */
  int getInfo(JSONObject[] info);

  /**
   * Registers the application with an anonymous account; needs a successful init.
   */
  int registerAnonymous();
}
