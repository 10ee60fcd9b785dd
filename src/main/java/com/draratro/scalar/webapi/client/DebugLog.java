package com.draratro.scalar.webapi.client;

/**
 * デバッグ用のインタフェース
 */
public interface DebugLog {

  /**
   * ログ出力用
   *
   * @param tag タグ
   * @param msg メッセージ
   */
  void d(String tag, String msg);

  /**
   * エラーログ出力用
   *
   * @param tag タグ
   * @param msg メッセージ
   */
  void e(String tag, String msg);

  /**
   * ログ出力用
   *
   * @param tag タグ
   * @param msg メッセージ
   */
  void i(String tag, String msg);

  /**
   * スタックトレース出力用
   *
   * @param tr 例外
   */
  void printStackTrace(Throwable tr);

  /**
   * Takes the same tag and message pair as the other logging methods.
   */
  void v(String tag, String msg);

  /**
   * 警告出力用
   *
   * @param tag タグ
   * @param msg メッセージ
   */
  void w(String tag, String msg);
}
