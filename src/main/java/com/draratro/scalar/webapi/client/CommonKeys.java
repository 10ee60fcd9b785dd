package com.draratro.scalar.webapi.client;

/**
 * いくつかのサービスレベルのキー
 */
public class CommonKeys {

  /**
   * JSONから<code>results</code>を取得するキー
   */
  public static final String RESULTS = "results";

  /**
   * JSONから<code>result</code>を取得するキー
   */
  public static final String RESULT = "result";

  /**
   * JSONから<code>error</code>を取得するキー
   */
  public static final String ERROR = "error";
}
