package com.draratro.scalar.webapi.client;

/**
 * コールバックを受け取るスレッドを表す
 */
public enum CallbackReceiver {
  /**
   * UIスレッド
   */
  UI,
  /**
   * ワーカー
   */
  WORKER;
}
