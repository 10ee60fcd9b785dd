package com.draratro.scalar.webapi.client;

/**
 * Listenerの基底
 */
public interface BaseListener {

  /**
   * コールバック
   *
   * @param errCode エラーコード
   */
  void onFailure(int errCode);
}
